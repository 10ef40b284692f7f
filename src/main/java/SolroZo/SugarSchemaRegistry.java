/*
 * Maps a schema key to a table of named script texts, built once when the class loads, and serves
 * those texts by case-insensitive name. Callers get an instance through getSchema or getDefault;
 * getResource, hasResource and getResourceNames then read the table that instance points to. Every
 * key is stored uppercase and both schema and resource lookups uppercase their argument first, so
 * any letter case matches. An unknown schema key yields an instance with an empty table rather
 * than an error.
 */
package SolroZo;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * The Schema Registry
 */
public class SugarSchemaRegistry 
{    
    /**
     * Filled only by the static block; each instance returned for a known key reads the same inner
     * table from here.
     */
    private static Hashtable<String, Hashtable<String, String>> schemas = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Starts empty and is replaced by the shared table when getSchema finds the key, so an
     * instance for an unknown key answers every lookup with null and lists no names.
     */
    private Hashtable<String, String> resources = new Hashtable<String, String>();

    /**
     * Runs once at class loading, so the table is complete before any static method can read it.
     */
    static
    {       
       Hashtable<String, String> Sugar_Resources = new Hashtable<String, String>();
       // The key is uppercased to match hasSchema and getSchema, which uppercase their argument;
       // registering the inner table before filling it works because the map holds a reference to
       // that same object.
       schemas.put("SugarCRM".toUpperCase(), Sugar_Resources);
        // One variable is reused for each script text before it is stored under its name.
        String data = null;
       // Declares a read-only view with four string columns, Module (required), Field, ItemName
       // and DisplayLabel, whose rows come from each child of the JSON root, and a GET handler
       // that pushes the provider operation caller.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"DropDownValues\" other:EnglishName=\"DropDownValues\" desc=\"The DropDownValues View. This view provides information regarding the values of dropdowns from different fields and modules.\">     <attr   name=\"Module\"         xs:type=\"string\"   other:internalName=\"module\"          other:mirror=\"true\"   readonly=\"true\"   desc=\"The module containing this dropdown item.\"   required=\"true\"   />     <attr   name=\"Field\"          xs:type=\"string\"   other:internalName=\"field\"           other:mirror=\"true\"   readonly=\"true\"   desc=\"The field containing this dropdown item.\"                      />     <attr   name=\"ItemName\"       xs:type=\"string\"   other:internalName=\"item_name\"                             readonly=\"true\"   desc=\"The name of the dropdown item.\"                                />     <attr   name=\"DisplayLabel\"   xs:type=\"string\"   other:internalName=\"display_label\"                         readonly=\"true\"   desc=\"The display label of the dropdown item.\"                       />   </rsb:info>   <rsb:set attr=\"repeatElementXPath\" value=\"/json/*\" />   <!-- Operation definitions -->   <rsb:script method=\"GET\">     <rsb:push op=\"sugarcrmadoProviderOperationCaller\" />   </rsb:script> </rsb:script>";
       // Resource names carry their extension, .RSD for table and view scripts and .RSB for
       // procedure scripts, and callers must include it: a lookup of "dropdownvalues" alone finds
       // nothing, while "dropdownvalues.rsd" does.
       Sugar_Resources.put("DROPDOWNVALUES.RSD", data);
       // Declares a read-only view of nineteen string columns about relationships between tables
       // (left and right keys, modules and tables, join table and keys, role and primary-flag
       // columns, types, user field), with rows from each child of the relationships array.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"Relationships\" other:EnglishName=\"Relationships\" desc=\"The Relationships View. This view provides information regarding different relationships between tables.\">     <attr   name=\"Name\"                          xs:type=\"string\"   other:internalName=\"name\"                             readonly=\"true\"   desc=\"The name of the relationship.\"                />     <attr   name=\"DynamicSubpanel\"               xs:type=\"string\"   other:internalName=\"dynamic_subpanel\"                 readonly=\"true\"   desc=\"The dynamic subpanel of the relationship.\"    />     <attr   name=\"JoinKeyLhs\"                    xs:type=\"string\"   other:internalName=\"join_key_lhs\"                     readonly=\"true\"   desc=\"The lhs join key of the relationship.\"        />     <attr   name=\"JoinKeyRhs\"                    xs:type=\"string\"   other:internalName=\"join_key_rhs\"                     readonly=\"true\"   desc=\"The rhs join key of the relationship.\"        />     <attr   name=\"JoinTable\"                     xs:type=\"string\"   other:internalName=\"join_table\"                       readonly=\"true\"   desc=\"The name of join table.\"                      />     <attr   name=\"LhsKey\"                        xs:type=\"string\"   other:internalName=\"lhs_key\"                          readonly=\"true\"   desc=\"The lhs key of the relationship.\"             />     <attr   name=\"LhsModule\"                     xs:type=\"string\"   other:internalName=\"lhs_module\"                       readonly=\"true\"   desc=\"The lhs module of the relationship.\"          />     <attr   name=\"LhsTable\"                      xs:type=\"string\"   other:internalName=\"lhs_table\"                        readonly=\"true\"   desc=\"The lhs table of the relationship.\"           />     <attr   name=\"RelationshipRoleColumn\"        xs:type=\"string\"   other:internalName=\"relationship_role_column\"         readonly=\"true\"   desc=\"The name of the relationship role column.\"    />     <attr   name=\"RelationshipRoleColumnValue\"   xs:type=\"string\"   other:internalName=\"relationship_role_column_value\"   readonly=\"true\"   desc=\"The value of the relationship role column.\"   />     <attr   name=\"RelationshipType\"              xs:type=\"string\"   other:internalName=\"relationship_type\"                readonly=\"true\"   desc=\"The type of the relationship.\"                />     <attr   name=\"PrimaryFlagColumn\"             xs:type=\"string\"   other:internalName=\"primary_flag_column\"              readonly=\"true\"   desc=\"The name of the primary flag column.\"         />     <attr   name=\"PrimaryFlagDefault\"            xs:type=\"string\"   other:internalName=\"primary_flag_default\"             readonly=\"true\"   desc=\"The default value of the primary flag.\"       />     <attr   name=\"PrimaryFlagSide\"               xs:type=\"string\"   other:internalName=\"primary_flag_side\"                readonly=\"true\"   desc=\"The side of the primary flag.\"                />     <attr   name=\"RhsKey\"                        xs:type=\"string\"   other:internalName=\"rhs_key\"                          readonly=\"true\"   desc=\"The rhs key of the relationship.\"             />     <attr   name=\"RhsModule\"                     xs:type=\"string\"   other:internalName=\"rhs_module\"                       readonly=\"true\"   desc=\"The rhs module of the relationship.\"          />     <attr   name=\"RhsTable\"                      xs:type=\"string\"   other:internalName=\"rhs_table\"                        readonly=\"true\"   desc=\"The rhs table of the relationship.\"           />     <attr   name=\"TrueRelationshipType\"          xs:type=\"string\"   other:internalName=\"true_relationship_type\"           readonly=\"true\"   desc=\"The true type of the relationship.\"           />     <attr   name=\"UserField\"                     xs:type=\"string\"   other:internalName=\"user_field\"                       readonly=\"true\"   desc=\"The name of the user field.\"                  />   </rsb:info>   <rsb:set attr=\"repeatElementXPath\" value=\"/json/relationships/*\" />   <!-- Operation definitions -->   <rsb:script method=\"GET\">     <rsb:push op=\"sugarcrmadoProviderOperationCaller\" />   </rsb:script> </rsb:script>";
       Sugar_Resources.put("RELATIONSHIPS.RSD", data);
       // Declares no columns; it sets the operation name to testconnection and pushes the provider
       // caller directly, with no per-method handler.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">   </rsb:info>   <rsb:set attr=\"operationName\" value=\"testconnection\" />   <rsb:push op=\"sugarcrmadoProviderOperationCaller\" /> </rsb:script>";
       Sugar_Resources.put("SYS_CONNECT.RSD", data);
       // Accepts any input plus a required Table name and routes GET, POST, MERGE and DELETE to
       // the same provider caller, so all four verbs share one handler.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified Sugar CRM Module. Normally you do not use this table directly. It is used when you access data from custom lists.\">     <input   name=\"*\"       desc=\"Input varies depending on the table.\"                     />     <input   name=\"Table\"   desc=\"The name of the table.\"                 required=\"true\"   />   </rsb:info>   <!-- Operation definitions -->   <rsb:script method=\"GET\">     <rsb:push op=\"sugarcrmadoProviderOperationCaller\" />   </rsb:script>   <rsb:script method=\"POST\">     <rsb:push op=\"sugarcrmadoProviderOperationCaller\" />   </rsb:script>   <rsb:script method=\"MERGE\">     <rsb:push op=\"sugarcrmadoProviderOperationCaller\" />   </rsb:script>   <rsb:script method=\"DELETE\">     <rsb:push op=\"sugarcrmadoProviderOperationCaller\" />   </rsb:script> </rsb:script>";
       Sugar_Resources.put("SYS_DATA.RSD", data);
       // Lists index metadata through the coreListIndexes op rather than the provider caller;
       // IsUnique and IsPrimary are its only boolean columns, and TableName is both a column and
       // an input.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">     <attr   name=\"IndexName\"     desc=\"The name of the index.\"                                              />     <attr   name=\"ColumnName\"    desc=\"The name of the column.\"                                             />     <attr   name=\"CatalogName\"   desc=\"The name of the catalog.\"                                            />     <attr   name=\"SchemaName\"    desc=\"The name of the schema.\"                                             />     <attr   name=\"TableName\"     desc=\"The name of the table.\"                                              />     <attr   name=\"IsUnique\"      desc=\"Indicates whether the index value is unique.\"    xs:type=\"boolean\"   />     <attr   name=\"IsPrimary\"     desc=\"Indicates whether the column is primary key.\"    xs:type=\"boolean\"   />     <attr   name=\"Type\"          desc=\"The type of the column.\"                                             />     <attr   name=\"SortOrder\"     desc=\"The order used in the collation of the index.\"                       />     <input  name=\"TableName\"     desc=\"The name of the table to list indexes for.\"                          />   </rsb:info>   <rsb:push op=\"coreListIndexes\" /> </rsb:script>";
       Sugar_Resources.put("SYS_INDEXES.RSD", data);
       // Describes the columns of the table named by the TableName input, setting the operation
       // name listcolumns; IsKey, IsReadOnly and IsNullable are booleans, while IsDBGenerated is
       // typed as string.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\">     <attr   name=\"ColumnName\"       desc=\"The name of the column.\"                                                                 />     <attr   name=\"IsKey\"            desc=\"Whether or not the column is a key.\"                                 xs:type=\"boolean\"   />     <attr   name=\"SystemDataType\"   desc=\"The data type of the column.\"                                                            />     <attr   name=\"IsReadOnly\"       desc=\"Whether or not the column is read-only.\"                             xs:type=\"boolean\"   />     <attr   name=\"IsNullable\"       desc=\"Whether or not the column is nullable.\"                              xs:type=\"boolean\"   />     <attr   name=\"IsDBGenerated\"    desc=\"Whether or not the column will have a default value in Sugar CRM.\"   xs:type=\"string\"    />     <attr   name=\"Description\"      desc=\"The description of the column.\"                                                          />     <attr   name=\"DisplayLabel\"     desc=\"The label of the column.\"                                                                />     <attr   name=\"InternalName\"     desc=\"The column name used by the api.\"                                                        />     <input  name=\"TableName\"        desc=\"The name of the table to describe.\"                                                      />   </rsb:info>   <rsb:set attr=\"operationName\" value=\"listcolumns\" />   <rsb:push op=\"sugarcrmadoProviderOperationCaller\" /> </rsb:script>";
       Sugar_Resources.put("SYS_TABLECOLUMNS.RSD", data);
       // Lists available tables through the listtables operation; it wraps the call in rsb:call
       // and pushes each result item, and its Fields column carries column metadata as JSON.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">     <attr   name=\"Id\"            desc=\"The id of the table.\"                                 />     <attr   name=\"SchemaName\"    desc=\"The name of the Schema.\"                              />     <attr   name=\"CatalogName\"   desc=\"The name of the Catalogue.\"                           />     <attr   name=\"Type\"          desc=\"Type of columns\"                                      />     <attr   name=\"TableName\"     desc=\"The name of the table.\"                               />     <attr   name=\"TableType#\"    desc=\"Whether the table is a view or a table. \"             />     <attr   name=\"Fields\"        desc=\"JSON containing the column metadata for the table.\"   />   </rsb:info>   <rsb:set attr=\"operationName\" value=\"listtables\" />   <rsb:call op=\"sugarcrmadoProviderOperationCaller\">     <rsb:push />   </rsb:call> </rsb:script>";
       Sugar_Resources.put("SYS_TABLES.RSD", data);
       // A procedure that builds a schema file for one table or view: it sets the input getop to
       // the list-columns op and delegates to coreCreateSchema, returning Result and, when neither
       // FileName nor FileStream is given, Base64 FileData.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\">     <input   name=\"TableName\"     desc=\"The name of the table or view. Example: Accounts\"                                                                                                     required=\"True\"                          />     <input   name=\"FileName\"      desc=\"The full file path and name of the schema to generate. Example: Accounts.rsd\"                                                 required=\"False\"                         />     <input   name=\"FileStream\"    desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\"                                                                        streamoutput=\"true\"   />     <input   name=\"WriteToFile\"   desc=\"Whether to write the contents of this stored procedure to a file or not (Default = true) needs to be set to false to output FileStream of FileData\"                                            />     <output  name=\"Result\"        desc=\"Returns Success or Failure.\"                                                                                                                                                                   />     <output  name=\"FileData\"      desc=\"File data that will be outputted encoded in Base64 if the FileName and FileStream inputs are not set.\"                                                                                         />   </rsb:info>   <rsb:set attr=\"_input.getop\" value=\"sugarcrmadoListColumnsOp\" />   <rsb:push op=\"coreCreateSchema\" /> </rsb:script>";
       Sugar_Resources.put("CREATESCHEMA.RSB", data);
       // A procedure that downloads a file by ResourceId, with Module and Field defaulting to
       // Documents and filename; output goes to OutputFolder, else FileStream, else Base64
       // FileData, and results are pushed from the call's out item.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"DownloadFile\" description=\"Downloads a document file from SugarCRM.\" other:EnglishName=\"DownloadFile\">     <input   name=\"ResourceId\"     description=\"The ID of the resource containing the file.\"                                                                 required=\"true\"                                                                                                                                                                                                             />     <input   name=\"Module\"         description=\"The name of the Module containing the resource. I.e. Documents.\"                                             required=\"false\"   Default=\"Documents\"                                                                                                                                                                                      />     <input   name=\"Field\"          description=\"The field inside the specified module containing the resource. I.e. filename.\"                               required=\"false\"   Default=\"filename\"                                                                                                                                                                                       />     <input   name=\"WriteToFile\"                                                                                                                                                                                             desc=\"Wheather to write the contents of this stored procedure to a file or not (Default = true) needs to be set to false to output FileStream of FileData\"   />     <input   name=\"OutputFolder\"   description=\"The folder to download the file to.\"                                                                                                                                                                                                                                                                                                     />     <input   name=\"FileStream\"     description=\"An instance of an output stream where file data is written to. Only used if OutputFolder is not set.\"                                                 streamoutput=\"true\"                                                                                                                                                                />     <output  name=\"Status\"         description=\"Stored procedure ecxecution status.\"                                                                                                                                                                                                                                                                                                     />     <output  name=\"FileName\"       description=\"The name of the file that was downloaded if included in the response.\"                                                                                                                                                                                                                                                                   />     <output  name=\"FileData\"       description=\"File data that will be outputted encoded in Base64 if the OutputFolder and FileStream inputs are not set.\"                                                                                                                                                                                                                               />   </rsb:info>   <rsb:set attr=\"operationName\" value=\"DownloadFile\" />   <rsb:call op=\"sugarcrmadoProviderOperationCaller\" out=\"out\">     <rsb:push item=\"out\" />   </rsb:call> </rsb:script>";
       Sugar_Resources.put("DOWNLOADFILE.RSB", data);
       // Requests an access token with grant_type client; AuthMode defaults to WEB and lists APP
       // and WEB as its values, and the call's result item is pushed as the output.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"GetOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with SugarCRM.\">     <input   name=\"AuthMode\"            desc=\"The type of authentication mode to use.\"                                                                                                                                                                                                                                                                                                                            default=\"WEB\"   values=\"APP, WEB\"   required=\"true/\"   />  </rsb:info>   <rsb:set attr=\"grant_type\" value=\"client\" />   <rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" />   <rsb:call op=\"sugarcrmadoProviderOperationCaller\" out=\"toout\">     <rsb:push item=\"toout\" />   </rsb:call> </rsb:script>";
       Sugar_Resources.put("GETOAUTHACCESSTOKEN.RSB", data);
       // Returns, as the single output URL, the address a user must open to grant access, using
       // the same client grant and call-and-push pattern as the token script above.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the authorization URL that must be opened separately by the user to grant access to your application. Only needed when developing Web apps. You will request the OAuthAccessToken from this URL.\">     <output   name=\"URL\"   desc=\"The authorization URL, entered into a Web browser to obtain the access token and authorize your app.\"   />   </rsb:info>   <rsb:set attr=\"grant_type\" value=\"client\" />   <rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" />   <rsb:call op=\"sugarcrmadoProviderOperationCaller\" out=\"toout\">     <rsb:push item=\"toout\" />   </rsb:call> </rsb:script>";
       Sugar_Resources.put("GETOAUTHAUTHORIZATIONURL.RSB", data);
       // Exchanges a required OAuthRefreshToken for a new access token with grant_type
       // refresh_token, declaring the access token, refresh token and ExpiresIn as outputs.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">   <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with various SugarCRM.\">     <input   name=\"OAuthRefreshToken\"   desc=\"The refresh token returned from the original authorization code exchange.\"                                                                required=\"true\"   />     <output  name=\"OAuthAccessToken\"    desc=\"The authentication token returned from SugarCRM. This can be used in subsequent calls to other operations for this particular service.\"                     />     <output  name=\"OAuthRefreshToken\"   desc=\"This is the same as the access token.\"                                                                                                                      />     <output  name=\"ExpiresIn\"           desc=\"The remaining lifetime on the access token.\"                                                                                                                />   </rsb:info>   <rsb:set attr=\"grant_type\" value=\"refresh_token\" />   <rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" />   <rsb:call op=\"sugarcrmadoProviderOperationCaller\" out=\"toout\">     <rsb:push item=\"toout\" />   </rsb:call> </rsb:script>";
       Sugar_Resources.put("REFRESHOAUTHACCESSTOKEN.RSB", data);
       // A hidden procedure that installs a license from ProductKey and stores it at FileLocation
       // through the coreInstallLicense op.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>";
       Sugar_Resources.put("SYS_ACTIVATELICENSE.RSB", data);
       // A hidden procedure that clears cached metadata through coreClearMetadataCache; CacheType
       // selects All or one of five kinds, and Name narrows it to one table or procedure.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />    <input name=\"Name\" desc=\"The table or procedure name.\"/>  </rsb:info>  <rsb:push op=\"coreClearMetadataCache\"/></rsb:script>";
       Sugar_Resources.put("SYS_CLEARMETADATACACHE.RSB", data);
       // A hidden procedure that installs a trial license for a Name and Email through the same
       // coreInstallLicense op as the activation script.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>";
       Sugar_Resources.put("SYS_INSTALLTRIALLICENSE.RSB", data);
       // An internal script with a single NextPageToken string column of size 255, marked as an
       // api_call extension; it defines no operation.
       data = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />  </rsb:info></rsb:script>";
       Sugar_Resources.put("SYS_EXTENSIONCOLUMNS.RSD", data);

    }

    /**
     * Private, so instances come only from getSchema or getDefault.
     */
    private SugarSchemaRegistry()
    {
    }

    /**
     * Returns the script text for a resource name, or null when the name is null, empty or absent
     * from this instance's table.
     */
    public String getResource(String name)
    {
        String response = null;
        
        if (name != null && name.length() > 0)
            {
            // Keys were stored uppercase, so "sys_tables.rsd" and "SYS_TABLES.RSD" both find the
            // same script.
            name = name.toUpperCase();
            if (resources.containsKey(name))
                response = resources.get(name);
        }
        return response;
    }
    
    /**
     * True exactly when getResource would return text, so the same null, empty and case rules
     * apply.
     */
    public boolean hasResource(String name)
    {
        return (getResource(name) != null);
    }

    /**
     * Returns the names in uppercase as stored, in the Hashtable's unspecified order; an instance
     * for an unknown schema returns an empty array.
     */
    public String[] getResourceNames()
    {
        Enumeration<String> en = resources.keys();
        // Sized from the table, then filled with one name per enumerated key.
        String[] names = new String[resources.size()];
        int i = 0;
        while (en.hasMoreElements())
            names[i++] = en.nextElement();
        
        return names;
    }
    
    /**
     * Returns the instance for the one schema key registered in the static block, with all its
     * scripts available.
     */
    public static SugarSchemaRegistry getDefault() throws ConnectorException
    {     
                  return getSchema("SugarCRM");          
      }
    
    /**
     * Unlike getResource this has no null guard: a null name makes toUpperCase throw
     * NullPointerException, and getSchema behaves the same way.
     */
    public static boolean hasSchema(String name)
    {
        name = name.toUpperCase();
        return schemas.containsKey(name);
    }
    
    /**
     * Always builds a new instance; for a known key it points resources at the shared table, so
     * every such instance sees the same entries, and for an unknown key it keeps the instance's
     * own empty table instead of failing.
     */
    public static SugarSchemaRegistry getSchema(String name) throws ConnectorException
    {
        // Uppercasing matches the key stored in the static block, so any casing of the registered
        // key resolves to it.
        name = name.toUpperCase();
        
        SugarSchemaRegistry registry = new SugarSchemaRegistry();
        if (schemas.containsKey(name))
            registry.resources = schemas.get(name);
        return registry;
     
    }
   
}
