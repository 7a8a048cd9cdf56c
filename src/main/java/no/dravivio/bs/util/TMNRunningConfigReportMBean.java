package no.dravivio.bs.util;

/**
 * Server-side interface of the TMN running-configuration report (object id "TMNRunningConfigReport").
 * Implemented by the management server.
 */
public interface TMNRunningConfigReportMBean {

	/**
	 * Get the current running-configuration report.
	 * @return the report text
	 */
	String getCurrentConfigReport();
}
