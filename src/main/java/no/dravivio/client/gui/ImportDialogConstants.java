/*
 * Translation keys, each with the "$ImportDialog." prefix, that ImportDialog passes to
 * setStatusText, button labels and TranslationManager. STR_ keys cover labels and status steps;
 * ERROR_ keys cover failure and message texts.
 */
package no.dravivio.client.gui;

public interface ImportDialogConstants 
{
  /**
   * Status shown while the path is blank; STR_STATUS_TEXT_LOAD replaces it once a path is entered.
   */
  public static final String STR_STATUS_TEXT_INPUT = "$ImportDialog.STATUS_TEXT_INPUT";
  public static final String STR_STATUS_TEXT_LOAD = "$ImportDialog.STATUS_TEXT_LOAD";
  public static final String STR_STATUS_IMPORTED = "$ImportDialog.STATUS_IMPORTED";
  public static final String STR_LOAD = "$ImportDialog.LOAD";
  public static final String STR_BROWSE = "$ImportDialog.BROWSE";
  public static final String STR_IMPORT = "$ImportDialog.IMPORT";
  public static final String STR_OPEN_DIALOG = "$ImportDialog.OPENDIALOG";
  public static final String STR_MODE = "$ImportDialog.MODE";
  public static final String STR_PATH = "$ImportDialog.PATH";
  public static final String STR_APPEND = "$ImportDialog.APPEND";
  public static final String STR_OVERWRITE = "$ImportDialog.OVERWRITE";
  public static final String STR_STARTING = "$ImportDialog.STARTING";
  public static final String STR_LOADING_FILE = "$ImportDialog.LOADING_FILE";
  public static final String STR_LOADING_COMPLETE = "$ImportDialog.LOADING_COMPLETE";
  public static final String STR_REFRESHING_COMPLETE = "$ImportDialog.REFRESHING_COMPLETE";
  public static final String STR_IMPORTING_OK = "$ImportDialog.IMPORTING_OK";
  public static final String ERROR_IMPORTING = "$ImportDialog.ERROR_IMPORTING";
  public static final String ERROR_FILE_EXIST = "$ImportDialog.ERROR_FILE_EXIST";
  public static final String ERROR_FILE_READ  = "$ImportDialog.ERROR_FILE_READ";
  public static final String ERROR_UPDATE = "$ImportDialog.ERROR_UPDATE";
  public static final String ERROR_IGNORE_DUPLICATED  = "$ImportDialog.ERROR_IGNORE_DUPLICATED";
  /**
   * The OVERWRITE texts are picked for a refused overwrite-mode import, the APPEND texts for
   * warnings after a completed import.
   */
  public static final String ERROR_OVERWRITE_HEADER = "$ImportDialog.ERROR_OVERWRITE_HEADER";
  public static final String ERROR_APPEND_HEADER = "$ImportDialog.ERROR_APPEND_HEADER";
  public static final String ERROR_SEPARATOR = "$ImportDialog.ERROR_SEPARATOR"; 
  public static final String ERROR_IP_OVERWRITE = "$ImportDialog.ERROR_IP_OVERWRITE";
  public static final String ERROR_IP_APPEND = "$ImportDialog.ERROR_IP_APPEND";
  public static final String ERROR_UNKNOWN = "$ImportDialog.ERROR_UNKNOWN";
}
