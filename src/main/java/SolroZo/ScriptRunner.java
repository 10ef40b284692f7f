/*
 * Finds a script's text and runs its element tree against an op state. loadScript looks in three
 * places in turn and parses what it finds. createResponse builds the op state a script runs on,
 * seeded with shared objects, the provider as "connection" and a row collector. run then walks the
 * root's children in document order through runElement, which recurses through runBody, so nested
 * elements run only when their enclosing element lets them. Operations named by push and call are
 * looked up on the provider.
 */
package SolroZo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Loads the engine's scripts and runs them on an op state. */
public class ScriptRunner {
	private final RequestContext scriptContext;
	private final ProviderConnection provider;

	public ScriptRunner(RequestContext scriptContext, ProviderConnection provider) {
		this.scriptContext = scriptContext;
		this.provider = provider;
	}

	/** The script of that name from the schema registry, the Location folder or the classpath; null when none has it. */
	public Script loadScript(String name) throws SugarException {
		// The registry is consulted first, so a registered script wins over a file of the same
		// name; the folder is read only when there is a provider whose Location is set.
		String text = SugarSchemaRegistry.getDefault().getResource(name);
		try {
			if (text == null && provider != null && !Strings.isEmpty(provider.getLocation())) {
				File file = new File(provider.getLocation(), name);
				if (file.isFile())
					text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
			}
			if (text == null)
				try (InputStream in = ScriptRunner.class.getResourceAsStream("/SolroZo/scripts/" + name)) {
					if (in != null)
						text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
		} catch (IOException e) {
			throw new SugarException("500", "Cannot read script " + name + ": " + Strings.errorMessage(e));
		}
		return text == null ? null : Script.parse(text);
	}

	/**
	 * A new op state whose rows go to the collector, with the objects of the parent (else of this
	 * runner's context) and the provider as "connection".
	 */
	public MetadataResponse createResponse(MetadataResponse parent, ResultCollector collector) {
		ScriptContext response = new ScriptContext(new RequestContext());
		// Objects come from the parent op state when one is given, else from this runner's
		// context; with neither, the state starts with only the connection and the collector.
		RequestContext objectsOf = parent != null ? parent : scriptContext;
		if (objectsOf != null)
			response.objects.putAll(objectsOf.objects);
		response.set("connection", provider);
		response.setOutput(collector);
		return response;
	}

	/** Runs the script with the response as op state. */
	public void run(MetadataResponse response, Script script) throws SugarException {
		runBody(script.getRoot(), new EvaluationContext(response));
	}

	private void runBody(ParsedElement parent, EvaluationContext ctx) throws SugarException {
		for (ParsedElement element : parent.elements)
			runElement(element, ctx);
	}

	private void runElement(ParsedElement element, EvaluationContext ctx) throws SugarException {
		MetadataResponse state = ctx.state;
		String op = element.getAttribute("op");
		switch (element.getKeyword()) {
		case "info":
			return;
		case "script":
			String method = element.getAttribute("method");
			// A script block without a method always runs. One with a method runs only when it
			// matches the state's _method, ignoring case, with GET assumed when _method is empty,
			// so a POST block is skipped on a plain read.
			if (method == null || method.equalsIgnoreCase(Strings.defaultIfEmpty(state.getString("_method"), "GET")))
				runBody(element, ctx);
			return;
		case "set":
			ctx.set(element.getAttribute("attr"), new AttributeRef(element.getAttribute("value"), element).evaluate(ctx));
			return;
		case "push":
			if (op != null)
				operation(op).execute(state);
			else
				ctx.flush(element.getAttribute("item"));
			return;
		case "call":
			ResultCollector rows = new ResultCollector();
			// The called operation writes into a wrapper whose output is a fresh collector. The
			// body then runs once per collected row, with that row as ctx.current and, if out is
			// set, stored as that item. The previous current row is restored afterwards, and with
			// no rows the body never runs.
			ContextWrapper callState = new ContextWrapper(state);
			callState.setOutput(rows);
			operation(op).execute(callState);
			String out = element.getAttribute("out");
			FieldProperties current = ctx.current;
			for (FieldProperties row : rows.getRows()) {
				ctx.current = row;
				if (out != null)
					ctx.items.put(out, row);
				runBody(element, ctx);
			}
			ctx.current = current;
			return;
		}
		BaseCondition condition;
		// Any other keyword must name a condition, and its children run only when that condition
		// matches.
		if (ConditionAttribute.CONDITION_NAMES.resolveName(element) != null)
			condition = new ConditionAttribute(element);
		else if (EqualsCondition.equalsAliases.resolveName(element) != null)
			condition = new EqualsCondition(element);
		else
			throw new ConnectorException("500", "Unknown keyword " + element.name + ".");
		if (condition.matches(ctx))
			runBody(element, ctx);
	}

	private Operation operation(String name) throws ConnectorException {
		Operation operation = provider.getOperation(name);
		if (operation == null)
			throw new ConnectorException("500", "Unknown operation " + name + ".");
		return operation;
	}
}
