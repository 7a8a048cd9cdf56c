/*
 * Starts the config browser: sends log4j output to the console at WARN and above, creates the
 * resource service and registers an ImageResource under its ID, then passes the arguments on to
 * ConfigBrowser.main.
 */
package no.dravivio.client.appl.configbrowser;

import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Priority;

public class ConfigBrowserApp {


    public static void main(String[] args) {
        ConsoleAppender appender = new ConsoleAppender();
        appender.setThreshold(Priority.WARN);
        BasicConfigurator.configure(appender);
        ResourceService.create();
        ResourceService.getInstance().addResource(ImageResource.ID, new ImageResource());
        ConfigBrowser.main(args);
    }


}
