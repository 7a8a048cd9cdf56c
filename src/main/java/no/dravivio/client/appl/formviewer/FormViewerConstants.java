package no.dravivio.client.appl.formviewer;

/**
 * Marks the classes of the form viewer and the forms framework that share its vocabulary.
 */
public interface FormViewerConstants {
}
