package no.dravivio.il.axxrpc.batch;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of XML-RPC requests sent together; after execution it holds a result or an error text
 * per request, or an error for the whole batch.
 */
public class XmlBatch
{
	private final List<String> methods = new ArrayList<String>();
	private final List<Object[]> params = new ArrayList<Object[]>();
	private final List<Object> results = new ArrayList<Object>();
	private final List<Boolean> errors = new ArrayList<Boolean>();
	private Object error;

	/** An empty batch. */
	public XmlBatch()
	{
	}

	/**
	 * Adds a request for all instances of a class.
	 *
	 * @param classId class id
	 * @param pattern attribute pattern (null for all)
	 * @param numbers attribute numbers (null for all)
	 * @param index index filter (null for none)
	 * @param maxRows row limit (null for none)
	 */
	public void getMany(String classId, String pattern, String numbers, String index, Integer maxRows)
	{
		add("getMany", new Object[] {classId, pattern, numbers, index, maxRows == null ? Integer.valueOf(0) : maxRows});
	}

	/**
	 * Adds a request.
	 *
	 * @param method method name
	 * @param args parameters
	 */
	public void add(String method, Object[] args)
	{
		methods.add(method);
		params.add(args);
	}

	/** @return number of requests */
	public int size()
	{
		return methods.size();
	}

	/** @return method name of request i */
	public String getMethod(int i)
	{
		return methods.get(i);
	}

	/** @return parameters of request i */
	public Object[] getParams(int i)
	{
		return params.get(i);
	}

	/**
	 * Records the answer of request i.
	 *
	 * @param result the answer, or the error text
	 * @param isError true for an error
	 */
	public void setResult(int i, Object result, boolean isError)
	{
		while (results.size() <= i)
		{
			results.add(null);
			errors.add(Boolean.FALSE);
		}
		results.set(i, result);
		errors.set(i, Boolean.valueOf(isError));
	}

	/** @param error the error of the whole batch */
	public void setError(Object error)
	{
		this.error = error;
	}

	/** @return true when the whole batch failed */
	public boolean hasError()
	{
		return error != null;
	}

	/** @return the error of the whole batch */
	public Object getError()
	{
		return error;
	}

	/** @return true when request i failed */
	public boolean hasError(int i)
	{
		return i < errors.size() && errors.get(i).booleanValue();
	}

	/** @return the answer (or error text) of request i */
	public Object getResult(int i)
	{
		return i < results.size() ? results.get(i) : null;
	}
}
