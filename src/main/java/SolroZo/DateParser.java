package SolroZo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Parses the date forms of SQL and the API (2024-01-05, 2024-01-05 10:00:00, ISO with an offset)
 * and formats them again; a date without an offset is taken as UTC.
 */
public class DateParser {
	private final OffsetDateTime value;

	private DateParser(OffsetDateTime value) {
		this.value = value;
	}

	public static DateParser parse(String text) throws ConnectorException {
		return parse(text, false, true);
	}

	public static DateParser parse(String text, boolean local, boolean lenient) throws ConnectorException {
		String t = text.trim().replace(' ', 'T');
		try {
			if (t.length() <= 10)
				return new DateParser(LocalDate.parse(t).atStartOfDay().atOffset(ZoneOffset.UTC));
			if (t.matches(".*([+-]\\d\\d:?\\d\\d|Z)$"))
				return new DateParser(OffsetDateTime.parse(t, DateTimeFormatter.ISO_OFFSET_DATE_TIME));
			return new DateParser(LocalDateTime.parse(t).atOffset(ZoneOffset.UTC));
		} catch (Exception e) {
			throw new ConnectorException("Error", "Failed parsing date value [" + text + "]");
		}
	}

	/** Formats with a Java pattern in which zzz stands for the offset, such as +00:00. */
	public String format(String pattern, boolean utc) {
		OffsetDateTime v = utc ? value.withOffsetSameInstant(ZoneOffset.UTC) : value;
		return v.format(DateTimeFormatter.ofPattern(pattern.replace("zzz", "xxx")));
	}
}
