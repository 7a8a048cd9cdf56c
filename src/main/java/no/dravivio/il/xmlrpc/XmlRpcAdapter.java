package no.dravivio.il.xmlrpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.il.axxrpc.AxxRpcAdapter;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.mgt.EquipmentCommunicationException;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.RID;

/**
 * Reads objects of a network element over XML-RPC. The element's methods:
 * {@code getMany(classId, pattern, numbers, indexFilter, maxRows)} answers an array of structs (one
 * per instance, attribute name to value); {@code get(classId, objectId, pattern, numbers)} answers
 * one struct; a batch is sent as {@code system.multicall}.
 */
public class XmlRpcAdapter extends AxxRpcAdapter
{
	/**
	 * @param rid resource id of the element
	 * @param url XML-RPC URL
	 * @param user user name
	 * @param password password
	 */
	public XmlRpcAdapter(String rid, String url, String user, String password)
	{
		super(rid, url, user, password);
	}

	/**
	 * Reads all instances of a class.
	 *
	 * @param classId class id
	 * @param pattern attribute pattern, or null
	 * @param numbers attribute numbers, or null
	 * @param where index filter and row limit, or null
	 * @param cached unused (the element is always asked)
	 * @param rid resource id of the element
	 * @return rows (Map of attribute name to value); empty when the element gives no answer
	 */
	public AxxIterator getIterator(String classId, String pattern, String numbers, ManagedResourceWhere where,
			boolean cached, RID rid)
	{
		List<Object> rows = new ArrayList<Object>();
		try
		{
			Object res = call("getMany", classId, pattern, numbers,
				where == null ? null : where.getIndexFilter(), Integer.valueOf(where == null ? 0 : where.getMaxRows()));
			if (res instanceof List)
			{
				rows.addAll((List) res);
			}
		}
		catch (Exception e)
		{
			Logger.getLogger().error("getMany " + classId + " failed", e);
		}
		return new RowIterator(rows);
	}

	/**
	 * Reads one instance.
	 *
	 * @param classId class id
	 * @param oid object id
	 * @param pattern attribute pattern, or null
	 * @param numbers attribute numbers, or null
	 * @return attribute name to value, or null when the element gives no answer
	 */
	public Map<String, Object> getAttributes(String classId, String oid, String pattern, String numbers)
	{
		try
		{
			Object res = call("get", classId, oid, pattern, numbers);
			return res instanceof Map ? (Map<String, Object>) res : null;
		}
		catch (Exception e)
		{
			Logger.getLogger().error("get " + classId + "/" + oid + " failed", e);
			return null;
		}
	}

	/**
	 * Sends a batch; the answers (or fault texts) are recorded in the returned batch.
	 *
	 * @param batch the requests
	 * @return the batch with its answers
	 * @throws EquipmentCommunicationException when the element cannot be reached
	 */
	public XmlBatch executeBatch(XmlBatch batch) throws EquipmentCommunicationException
	{
		List<Object> calls = new ArrayList<Object>();
		for (int i = 0; i < batch.size(); i++)
		{
			Map<String, Object> c = new java.util.LinkedHashMap<String, Object>();
			c.put("methodName", batch.getMethod(i));
			List<Object> ps = new ArrayList<Object>();
			for (Object p : batch.getParams(i))
			{
				ps.add(p);
			}
			c.put("params", ps);
			calls.add(c);
		}
		try
		{
			List res = (List) call("system.multicall", calls);
			for (int i = 0; i < res.size(); i++)
			{
				Object r = res.get(i);
				if (r instanceof Map && ((Map) r).containsKey("faultCode"))
				{
					Map f = (Map) r;
					batch.setResult(i, f.get("faultString") + " [fault:" + f.get("faultCode") + "]", true);
				}
				else
				{
					batch.setResult(i, r instanceof List && ((List) r).size() == 1 ? ((List) r).get(0) : r, false);
				}
			}
		}
		catch (IOException e)
		{
			throw new EquipmentCommunicationException("XML-RPC batch failed: " + e.getMessage(), e);
		}
		catch (XmlRpcFault e)
		{
			batch.setError(e.getMessage());
		}
		return batch;
	}

	/** Rows of an answer. */
	private static class RowIterator implements AxxIterator<Object>
	{
		private final List<Object> rows;
		private final Iterator<Object> it;

		RowIterator(List<Object> rows)
		{
			this.rows = rows;
			this.it = rows.iterator();
		}

		public int size()
		{
			return rows.size();
		}

		public int getPreferredBatchSize()
		{
			return 50;
		}

		public boolean hasNext()
		{
			return it.hasNext();
		}

		public Object next()
		{
			return it.next();
		}

		public Object[] next_n(int n)
		{
			List<Object> l = new ArrayList<Object>();
			while (l.size() < n && it.hasNext())
			{
				l.add(it.next());
			}
			return l.toArray();
		}

		public void close()
		{
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
