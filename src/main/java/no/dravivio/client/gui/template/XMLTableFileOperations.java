/*
 * Reads and writes table models as XML files through the application context. Opening delegates to
 * the AxxTableModel registered in the context and always uses the first model id. Saving builds
 * one DOM document from every listed model, wrapping them in an element named rootName when there
 * is more than one, and writes it with XmlUtil. save only queues that work as an AppOperation with
 * addOp; the file is written when the operation's execute runs.
 */
package no.dravivio.client.gui.template;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.xml.ISAXParser;
import no.dravivio.common.xml.IXmlOperations;
import no.dravivio.common.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLTableFileOperations implements IFileOperations {

    private ApplicationContext appContext;

    /**
     * Ids under which the models are looked up in the context; index 0 is the table read on open,
     * and save pairs id i with tag i.
     */
    private String[] modelIds;
    /**
     * Name of the wrapping element, used only when more than one model id is saved; the single-id
     * constructor leaves it null.
     */
    private String rootName;

    /**
     * Single-table form: one model id and no root element, so the table's own DOM becomes the
     * document element.
     */
    public XMLTableFileOperations(ApplicationContext appContext, String tableId) {
        this.appContext = appContext;
        modelIds = new String[] { tableId };
    }

    public XMLTableFileOperations(ApplicationContext appContext, String[] modelIds, String rootName) {
        this.appContext = appContext;
        this.rootName = rootName;
        this.modelIds = modelIds;
    }

    /**
     * Any failure is logged and shown in a dialog rather than thrown, so the caller returns
     * normally even when the load fails.
     */
    public void open(final String location) throws IOException {
        AxxTableModel model = (AxxTableModel) appContext.get(AxxTableModel.class);
        try {
            model.readXML(modelIds[0], location);
        } catch (Throwable t) {
            String msg = "Unable to load file: ";
            appContext.error(msg + location, t);
            appContext.getDesktopWindow().showErrorDialog(msg + "\n" + location);
        }
    }

    /**
     * Unlike open(String), this variant logs and rethrows, leaving error reporting to the caller;
     * the given SAX parser is passed through to readXML.
     */
    public void open(final String location, ISAXParser sp) throws Throwable {
        AxxTableModel model = (AxxTableModel) appContext.get(AxxTableModel.class);
        try {
            model.readXML(modelIds[0], location, sp);
        } catch (Throwable t) {
            appContext.error("Could not open the xml file" + t);
            throw t;
        }
    }

    public void save(final String file) throws IOException {
        save(file, modelIds);
    }

    /**
     * Model i is written with tag[i], so tag needs at least as many entries as modelIds.
     */
    public void save(final String file, final String[] tag) {
        AppOperation op = new AppOperation() {
            public Object execute() {
                try {
                    String fileName = file;
                    // A name without a .xml suffix (checked case-insensitively) gets one appended,
                    // e.g. "report" becomes "report.xml", and the new name is stored in the
                    // context under "filename".
                    if (!fileName.toLowerCase().endsWith(".xml")) {
                        fileName = fileName + ".xml";
                        appContext.add("filename", fileName);
                    }

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.newDocument();

                    // Starts as the document itself, so with a single model the model's node is
                    // appended directly as the document element.
                    Node root = document;

                    // Several models are wrapped in a common root element
                    if (modelIds.length > 1) {
                        document.appendChild(root = document.createElement(rootName));
                    }

                    for (int i = 0; i < modelIds.length; i++) {
                        Object object = appContext.get(modelIds[i]);
                        IXmlOperations model = (IXmlOperations) object;

                        root.appendChild(model.getDOM(document, tag[i]));
                    }

                    XmlUtil.saveXml(fileName, document);

                    // Listeners of "filename" are notified and cursor, progress and status are
                    // reset only after the file is written; if any earlier step throws, these
                    // steps are skipped.
                    appContext.fireObjectUpdated("filename");
                    appContext.getDesktopWindow().setCursor(null);
                    appContext.setStatusProgress(100);
                    appContext.setStatusText("$READY");
                } catch (IOException ex) {
                    appContext.showErrorDialog(ex.getMessage());
                } catch (Throwable e) {
                    appContext.error(e);
                    e.printStackTrace();
                }
                // SUCCESS is returned even after a caught failure; errors surface only through the
                // dialog or the context's error log.
                return SUCCESS;
            }
        };
        appContext.addOp(op);
    }

    public void setModelId(String[] modelIds) {
        this.modelIds = modelIds;
    }
}
