/*
 * Holds ids as text such as "1,3,5-7" and expands it on demand into the set {1,3,5,6,7}. getIds
 * fills and caches the set, and setValue replaces the text and empties the cache. IdRangeExtractor
 * turns one "a-b" part into an inclusive run after IdRangeValidator checks it has two integer
 * parts with start no larger than end. A negative or repeated id, or a malformed part, clears the
 * set and throws DataFormatException.
 */
package no.dravivio.common.val;

import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

public class AxxIdRange extends AxxString
{
	private String idRange = null;
	private String idSeparator = ",";
	private String rangeSeparator = "-";
	private final String ID_RANGE_OVERLAPPED = "%s is overlapped with the id range:%s.";
	private final String ID_RANGE_IS_EMPTY = "The id range is empty.";
	private final String ID_IS_NEGATIVE = "The id cannot be negative.";
	private IdRangeExtractor extractor = new IdRangeExtractor();
	private Set<Integer> ids = new HashSet<Integer>();

	public AxxIdRange()
	{
		super();
		idRange = "0";
	}

	public AxxIdRange(String val)
	{
		super(val);
		// Spaces around the whole text are dropped; a null val throws.
		idRange = val.trim();
	}

	/**
	 * Parses only while the cache is empty and returns the cached set object itself; text with no
	 * ids, such as "" or " , ", throws ID_RANGE_IS_EMPTY.
	 */
	public Set<Integer> getIds() throws DataFormatException
	{
		if (ids.isEmpty())
		{
			String[] idGroup = idRange.split(idSeparator);

			for (String id : idGroup)
			{
				id = id.trim();
				if (!id.isEmpty())
				{
					// if it's not in the form of "id-id", then it is surely a single id.
					Integer extractedId = null;
					try
					{
						// assuming id is a single id. 
						extractedId = Integer.parseInt(id);

						if (extractedId < 0)
						{
							ids.clear();
							throw new DataFormatException(ID_IS_NEGATIVE);
						}

						// A failed add means the id was already present, e.g. "2,2" or "1-3,2".
						if (!ids.add(extractedId))
						{
							ids.clear();
							throw new DataFormatException(String.format(
								ID_RANGE_OVERLAPPED, extractedId, idRange));
						}
					}
					catch (NumberFormatException e)
					{
						// the id is something like "id-id", then it should be an id range.
						Set<Integer> rangeIds = extractor.extract(id);
						// The extractor reuses its set and clears it on the next extract, so its
						// ids are copied into ids here.
						for (Integer rangeId : rangeIds)
						{
							if (!ids.add(rangeId))
							{
								ids.clear();
								throw new DataFormatException(String.format(
									ID_RANGE_OVERLAPPED, rangeId, id));
							}
						}
					}
				}
			}
		}

		if (ids.isEmpty())
		{
			throw new DataFormatException(ID_RANGE_IS_EMPTY);
		}

		return ids;
	}

	protected class IdRangeExtractor
	{
		private Set<Integer> idRangeSet = new HashSet<Integer>();

		private IdRangeValidator validator = new IdRangeValidator();

		private final int START_INDEX = 0;
		private final int END_INDEX = 1;

		public Set<Integer> extract(String idRange) throws DataFormatException
		{
			// drop ids left over from a previously extracted range
			idRangeSet.clear();

			// The separator is a regex; "5-7" splits into ["5","7"], while "-3-5" gives three
			// parts and fails validation.
			String[] idRangeGroup = idRange.split(rangeSeparator);

			validator.validate(idRangeGroup);

			int start = Integer.parseInt(idRangeGroup[START_INDEX]);
			int end = Integer.parseInt(idRangeGroup[END_INDEX]);

			idRangeSet.add(start);
			// Equal ends give one id, e.g. "4-4" gives {4}.
			if (start < end)
			{
				for (int index = start + 1; index <= end; index++)
				{
					idRangeSet.add(index);
				}
			}
			return idRangeSet;
		}
	}

	protected class IdRangeValidator
	{
		private final String ID_RANGE_ERROR =
			"The Id range must contain and only contain two parts: the start and the end of range.";
		private final String BAD_START_OR_END_FORMAT =
			"The start or end of the range isn't an integer.";
		private final String BAD_START_OR_END_VALUE =
			"The start of the range must not larger than its end.";

		private final int START_INDEX = 0;
		private final int END_INDEX = 1;

		private Integer start = null;
		private Integer end = null;

		/**
		 * Each failure clears the outer ids so a partly parsed set is never left cached.
		 */
		public void validate(String[] idRange) throws DataFormatException
		{
			if (idRange.length != 2)
			{
				ids.clear();
				throw new DataFormatException(ID_RANGE_ERROR);
			}

			try
			{
				start = Integer.parseInt(idRange[START_INDEX]);
				end = Integer.parseInt(idRange[END_INDEX]);
			}
			catch (NumberFormatException e)
			{
				ids.clear();
				throw new DataFormatException(BAD_START_OR_END_FORMAT);
			}

			if (start > end)
			{
				ids.clear();
				throw new DataFormatException(BAD_START_OR_END_VALUE);
			}
		}
	}

	@Override
	public void setValue(String val)
	{
		super.setValue(val);
		idRange = val.trim();
		// Emptying the cache makes the next getIds parse the new text.
		ids.clear();
	}

	@Override
	public String toString()
	{
		// Returns the trimmed text, not the expanded ids.
		return idRange;
	}

	private static final long serialVersionUID = -4248276321559797666L;
}
