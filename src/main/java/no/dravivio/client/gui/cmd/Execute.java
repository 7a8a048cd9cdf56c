package no.dravivio.client.gui.cmd;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.DefaultContextStore;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxString;

/**
 * Action that starts an external application, either from an id looked up in
 * ExternalApplications.xml or from the given file name and parameters.
 */
public class Execute extends AxxAction
{
    private static String configFile = "ExternalApplications.xml";
    /**
     * Both paths are built once when the class loads, from the Client values at that time.
     */
    private static String configFile1 = Client.configRoot + Client.startupId + "/" + configFile; // ExternalApplications.xml in the startup id's configuration directory
    private static String configFile2 = Client.configRoot + configFile; // ExternalApplications.xml at the root of the configuration directory
    
    private static String[] browsers = {"firefox", "opera", "konqueror", "epiphany",
			                            "mozilla", "netscape" };
    private static String[] pdfreaders = {"acroread","evince" };
    
    private Env config;

    private static final String WINDOWS_PDF_READER = "\"HKCU\\Software\\Adobe\\Acrobat Reader\"";	
    
    public Execute()
    {
        super("Execute", "Execute", "Note.gif", "Execute an external application", "", 'X');
    }

	/**
	 * Execute the given external application.
	 */
    public AxxResult execute(AxxParam params)
    {
		Exception exception = null;
		 Process process = null;
		String errorString = null;
		
		List<String> cmdArray= new ArrayList<String>();

        // Any other parameter type is ignored and reported as success.
        if (params == null || !(params instanceof ExecuteParam))
            return OK;

        ExecuteParam p = (ExecuteParam)params;
        String fileName = p.fileName.value();
        String id = p.id.value();
        String dir = p.dir.value();
        String pStr = p.params.value();
        
        if (id != null) {
			// Get command string from a file
			if (config == null) { //gets called only first time
				// The loaded configuration is cached in this instance. Lookup order is the user
				// configuration, then the startup id directory, then the configuration root. When
				// none exists, config stays null and the lookup is retried on the next call.
				config = UserMgtUtil.getInstance().getUserConfig(configFile, null);
				if (config == null) { //returns only if it exists under user config/equipment id (authenticated user)
					File f = new File(configFile1);
					if (f.exists())
						config = new Env(configFile1, false);
					else {
						f = new File(configFile2);
						if (f.exists())
							config = new Env(configFile2, false);
					}
				}
				if (config == null)
					errorString = "Unable to run application.\n" +
						"Configuration for external applications was not found.";
			}
			
			if (config != null) { // If application name id was specified
				Env cf = config.getEnv("ExternalApplications." + id); // Get the contents based on id
				if (cf != null) { // Found the configuration
					 fileName = cf.getString("file"); // Configuration has overriding file name
					 if(fileName!=null && fileName.length()!=0){// split the command line on spaces
						 // Split on every single space, so a program path containing spaces
						 // becomes several arguments.
						 String[] tmp=fileName.split(" ");
						 for (int i=0;i<tmp.length;i++){
							 cmdArray.add(tmp[i]);
						 }
					 }
					 
					 String pa = cf.getString("params"); // Configuration has overriding parameters
					 if (pa != null) // given by application id
						 pStr = pa; 
				} else 	
					errorString = "Unknown external application id: " + id;
			}
        } else {
			// Without an id the file name stands in for it in the checks and error messages below,
			// and is the program to run.
			id = fileName;
			if (fileName != null)
				cmdArray.add(fileName);
        }

        String[] pArr = null;
        if(pStr != null) {
            pArr = new String[1];
            pArr[0] = pStr;
            // From here on fileName carries the full command line, for context resolution, logging
            // and the link extraction below.
            fileName = (fileName == null) ? pStr : fileName + " " + pStr;
            int start=pStr.indexOf("\""); //gets the first occurance of "
            if (start==-1){
            	cmdArray.add(pStr);
            }else{
            	// Text before the opening quote becomes one argument, the quoted text another, and
            	// the text after the closing quote a third. For "\"a b\" c" the arguments become
            	// "a b" and "c".
            	String before=pStr.substring(0,start).trim();
            	if (before.length()>0)
            		cmdArray.add(before);
            	int end=pStr.indexOf("\"", start+1);
            	if (end==-1)
            		end=pStr.length();
            	cmdArray.add(pStr.substring(start+1,end));
            	String after=end<pStr.length() ? pStr.substring(end+1).trim() : "";
            	if (after.length()>0)
            		cmdArray.add(after);
            }
 
        }
        
        if (fileName != null && errorString == null) {
            // Only cmdArray is executed.
            String[] res = new String[cmdArray.size()];
            for(int i=0;i<cmdArray.size();i++)
            { 
        	res[i]=cmdArray.get(i);
        	Logger.getLogger().info(i+"--"+cmdArray.get(i)+"--"+res[i]);
            }
            // run in the given working directory
            if (dir != null) {
				File directory = new File(dir);
                if (directory.exists()) {
                    try {
                        // With a working directory the context is not resolved, and the command
                        // runs the same way on every OS.
                        process = Runtime.getRuntime().exec(res, null, new File(dir));
                    } catch(Exception ex) {
                        exception = ex;
                    }
                } else {
					errorString = "Directory does not exist: " + dir;
				}
            } else {
				// Resolve context
				ContextStore context = new DefaultContextStore();
				// The resolved text is used only for the debug log and the Linux link; res is
				// executed unchanged.
				fileName = CommandManager.resolveContext(fileName, context);
				
				// execute the application.
				appContext.debug("Executing: " + fileName);
                String osName = System.getProperty("os.name", "");
                if(osName.startsWith("Windows")) { //we need this for showing a proper error message 
                try {
                		              	 
                	// If the last argument ends in .pdf, a PDF reader must first be found in the
                	// registry; a non-null result skips the launch and is shown as the error.
                	if(res[res.length-1].endsWith(".pdf")){
						errorString = detectPdfReader();
                	}
                	if(errorString==null){
                	process = Runtime.getRuntime().exec(res);
                	}
				} catch(Exception ex) {
					exception = ex;
				}                	                
                } else {
					//Linux
					String link = fileName.startsWith("rundll32 url.dll,FileProtocolHandler ") ? fileName.substring("rundll32 url.dll,FileProtocolHandler".length()+1, fileName.length()) : fileName;
					
					// Off Windows only help ids and "companyweb" launch anything; any other id
					// leaves process null and ends in the generic error below.
					if (id.endsWith("help") || id.equals("alarmhelp") || id.equals("releasenotes") ||  id.endsWith("userintfdescr")) {
						String pdfreader = null;
						// Stops at the first reader that which finds, so acroread is preferred
						// over evince.
						for (int count = 0; count<pdfreaders.length && pdfreader==null; count++) {
							try {
								Process findPDFreader = Runtime.getRuntime().exec(new String[] { "which", pdfreaders[count] });
								if (findPDFreader.waitFor() == 0)
									pdfreader = pdfreaders[count];
								closeStreams(findPDFreader);
							} catch(Exception ex) {
								exception = ex;
							}
						}
						if (pdfreader == null) {
							errorString = "Could not find pdf reader,please install 'acroread' or 'evince' before this operation";
						} else try {
							String newlink = link.replace("\\", "/");
							process = Runtime.getRuntime().exec(new String[] { pdfreader, newlink});
						} catch(Exception ex) {
							errorString = pdfreader + link;
							exception = ex;
						}
					} 
					
					if (id.equals("companyweb")) {
						String browser = null;
						// Same search for browsers; array order sets the preference.
						for (int count = 0; count<browsers.length && browser==null; count++) {
							try {
								Process findBrowser = Runtime.getRuntime().exec(new String[] { "which", browsers[count] });
								if (findBrowser.waitFor() == 0)
									browser = browsers[count];
								closeStreams(findBrowser);
							} catch(Exception ex) {
								exception = ex;
							}
						}
						if (browser == null) {
							errorString = "Could not find web browser";
						} else try {
							process = Runtime.getRuntime().exec(new String[] { browser, link });
						} catch(Exception ex) {
							exception = ex;
						}
					}
				}
			}
			
			// Just in case
			if (process == null && errorString == null)
					errorString = "Unable to run external application\n" + id;
        }
        
        // show error message in case of problem
        if (errorString != null || exception != null) {
			if (exception != null)
				appContext.error(errorString, exception);
			else
				appContext.error(errorString);
			appContext.showErrorDialog(errorString);
			return AxxResult.error(errorString);
        }
        
        // no error
        return OK;
    }

    //=========================================================
    // Execute parameters (params for Execute are AxxString with labels)

    public static class ExecuteParam extends AxxParam
    {
        public AxxString fileName = AxxString.create(null, null, "File to execute");
        public AxxString id = AxxString.create(null, null, "Id from ExternalApplications to execute");
        public AxxString dir = AxxString.create(null, null, "Root directory to use"); // optional
        public AxxString params = AxxString.create(null, null, "Parameters to pass to executable"); // optional

    }
    
    /**
     * Returns null when the registry key is found, otherwise an error text. Any byte on the error
     * stream of reg is taken as the key not being found.
     */
    private String detectPdfReader(){
    	String res=null;
    	try {
    		 Process process = Runtime.getRuntime().exec(new String[]{"reg","query",WINDOWS_PDF_READER});
    		 InputStream err=process.getErrorStream();
    		 int errorIndex=err.read();
    		 if(errorIndex!=-1){ // there is no key found
    			 res="Could not find PDF reader, Please install PDF reader before this operation.";
    		 }
    		 closeStreams(process);
    		 
    	}catch (Exception e) {
    		res = e.getMessage();
		}
    	return res;
    }

    private static void closeStreams(Process p) {
    	try {
    		p.getOutputStream().close();
    		p.getInputStream().close();
    		p.getErrorStream().close();
    	} catch (Exception e) {
    		// nothing to do
    	}
    }
}
