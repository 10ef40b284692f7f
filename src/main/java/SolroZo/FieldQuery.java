package SolroZo;

import java.util.ArrayList;

/** A query for some fields of records, one page or all, with a filter called per record. */
public class FieldQuery {
	private final RequestContext context;
	private boolean usePaging = true;
	private int pageCount;
	private ArrayList<String> fieldNames = new ArrayList<>();
	private FieldFilter filter;

	public FieldQuery(RequestContext context) {
		this.context = context;
	}

	public void setUsePaging(boolean usePaging) {
		this.usePaging = usePaging;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setFieldNames(ArrayList<String> fieldNames) {
		this.fieldNames = fieldNames;
	}

	public void setFilter(FieldFilter filter) {
		this.filter = filter;
	}
}
