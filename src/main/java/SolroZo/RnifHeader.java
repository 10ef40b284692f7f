/*
 * Base for header parsers that look up named fields under a shared lock and append their values to
 * a Buffer. setMessageId resets the state, parses the given id and calls the subclass's update,
 * flushing when asked. The write helpers consume fields by name and record whether a value was
 * written.
 */
package SolroZo;

public abstract class RnifHeader extends HeaderParser {
	protected String	messageId					= "";
	protected boolean	written						= false;
	private String		headerName				= "";
	private int				version										= 1;
	
	public RnifHeader(Object clientObject, String name){
		super(null, clientObject);
		this.headerName = name;
	}
	
	protected int getVersion() throws RssException{
		validateVersion();
		return version;
	}
	
	private void validateVersion() throws RssException{
		// Only versions 0 and 1 pass; any other value throws error 3004.
		if((version < 0) || (version >= 2))
			throw new RssException(3004, "Invalid RNIF version value.");
	}
	
	public void setMessageId(String messageId, boolean autoUpdate) throws RssException {
		synchronized(lock){
			reset();
			setModified(true);
			this.messageId = messageId;
			parse(messageId);
			update();
			if(autoUpdate){
				super.flush();
			}
			// The written flag is cleared after update, so values that update writes still end up
			// unmarked.
			written = false;
		}
	}
	
	/**
	 * A present field is selected and gives true. A missing one gives false, or error 3007 when
	 * writeValue is set, with a message such as: X header is missing the required field "Y".
	 */
	protected boolean consumeField(String name, boolean writeValue) throws RssException{
		synchronized (lock){
			if (hasField(name)){
				selectField(name);
				return true;
			}
			else{
				if (writeValue){
					String error = headerName + " header is missing the required field " + "\"" + name + "\".";
					throw new RssException(3007, error);
				}
				else
					return false;
			}
		}
	}
	
	protected void writeOptionalField(Buffer rnifMsg, String name, boolean isMandatory) throws RssException{
			if(consumeField(name, isMandatory)){
				// getFieldValue reads the field that consumeField just selected.
				rnifMsg.append(getFieldValue());
			}
			else{
				// A missing optional field appends an empty string, and written is not set.
				rnifMsg.append("");
			}
	}
	
	protected void writeFieldAndConsume(Buffer rnifMsg, String fieldName, String consumeName, boolean mandatory) throws RssException{
			writeOptionalField(rnifMsg, fieldName, mandatory);
			// consumeName is always required, so it throws even when the written field was
			// optional.
			consumeField(consumeName, true);
	}
	
	protected void writeValue(Buffer rnifMsg, String value){
		rnifMsg.append(value);
		written = true;
	}
	
	protected void writeFlag(Buffer rnifMsg, boolean val){
		String str = "";
		if(val)
			str = "Yes";
		else
			str = "No";
		writeValue(rnifMsg, str);
	}
	
	protected abstract void update() throws RssException;

}
