/*
 * Holds the application's global state in static fields: the selected microscope configuration,
 * fixed resource directories under the working directory, debug flags, chart calibrations and one
 * element manager per resource kind. initialize must run first. It calls readConfig, which
 * resolves path.json (creating it from a default or user-chosen directory if absent), lets the
 * user pick among several configurations and builds the microscope configuration. initialize then
 * creates directories, reads the debug file, sets the log level, builds chart calibrations and
 * starts an optional feature. reloadResourceFiles fills the managers from their directories, and
 * stage calibrations and white balances are read and written per stage or camera name.
 */
package main.application;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.WellPlateCalibration;
import basicElement.device.calibration.tirf.TirfCalibrationManager;
import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.imageFlipper.WhiteBalance;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.PythonScriptAcquisitionModifierTemplate;

import com.gataca.LiveSRJavaWrapper;
import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.MicroscopeConfigData;
import com.inscoper.config.iis.calibration.ChartAutomaticMarkerData;
import com.inscoper.config.iis.calibration.ChartCalibration;
import com.inscoper.config.iis.calibration.ChartCalibrationData;
import com.inscoper.config.iis.calibration.ChartCalibrationDataVisitor;
import com.inscoper.config.iis.calibration.SpectrographeCalibrationManagerData;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.json.JsonGetter;
import com.inscoper.utils.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javafx.stage.DirectoryChooser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.postAcquisition.mda.MetadataIncludeFilter;

public class Resources {
    /**
     * Names the file that lists the configuration files; readConfig accepts either one JSON object
     * or an array of such objects.
     */
    private static final String          PATH_FILE             = "path.json";
    private static final String          DEFAULT_CONFIG_FILE_DIR   = "config";
    private static final File            DEF_INTERFACE_FILE    = new File(DEFAULT_CONFIG_FILE_DIR, "InterfaceFile.json");
    /**
     * Base of every default directory below, so all resource folders sit under the process's
     * working directory.
     */
    private static final String          USER_DIR              = System.getProperty("user.dir");
    @Deprecated
    public static final String           WEBSITE_URL           = "https://www.vendor.example/";
    public static final File CHANNELS_DIRECTORY_DEFAULT  = new File(USER_DIR, "channels");
    public static final File COMPLEX_ACQUISITION_DIRECTORY_DEFAULT = new File(USER_DIR, "complexProtocols");
    public static final File CAMERA_PRESET_DIRECTORY = new File(USER_DIR, "cameraPresets");
    public static final File WELL_PLATE_PATTERNS = new File(USER_DIR, "wellPlatePattern");
    public static final File SUPPORTED_PLATE_DIRECTORY = new File(USER_DIR, "supportedPlates");
    public static final File SUPPORTED_PYTHON_SCRIPTS = new File(USER_DIR, "pythonScripts");
    public static final File             DEBUG_FILE           = new File(USER_DIR, "debug");
    public static final  String SNAP_DIRECTORY_PATH   = USER_DIR + File.separator + "snaps";
    /**
     * Set by readConfig from the chosen entry and cleared by uninit.
     */
    private static ConfigPathFile configPathFile;
    /**
     * Null until readConfig sets it from the configuration; getChannelsDirectory falls back to
     * CHANNELS_DIRECTORY_DEFAULT while it is null.
     */
    private static File channelsDirectory;
    /**
     * Not assigned anywhere in this class, so getVeltaLioDirectory returns
     * COMPLEX_ACQUISITION_DIRECTORY_DEFAULT.
     */
    private static File complexAcquisitionDirectory;
    /**
     * Null until readConfig builds it; readConfig only reads path.json while this is null, so
     * uninit resets it to allow another selection.
     */
    private static MicroscopeConfigData          microscopeConfig;

    /**
     * These three flags stay false unless the debug file exists when initialize runs.
     */
    private static boolean savePrintedAcquisition;
    private static boolean printAcquisition;
    private static boolean printAcquisitionParameters;

    /**
     * Each manager is filled by reloadResourceFiles from its own directory and file filter; the
     * getters below hand out these same instances.
     */
    private static ResourcesElemManager<PresetChannel> channelsManager = new ResourcesElemManager<>();
    private static ResourcesElemManager<DataProcessorAndCharts> dataProcAndChartsManager = new ResourcesElemManager<>();
    private static ResourcesElemManager<PresetChannel> cameraPresetsManager = new ResourcesElemManager<>();
    private static ResourcesElemManager<MetadataIncludeFilter> metadataFiltersManager = new ResourcesElemManager<>();
    private static ResourcesElemManager<WellPlatePattern> wellPlatePatternManager = new ResourcesElemManager<>();
    private static ResourcesElemManager<PythonScriptAcquisitionModifierTemplate> pythonScriptManager = new ResourcesElemManager<>();
    /**
     * Plain-text file holding the path of the last project, written by setLastLoadedProject and
     * read by getLastLoadedProject.
     */
    private static final String          LAST_LOADED_PROJECT_FILE = USER_DIR + File.separator + "lastLoadedProject";

    public static final String           DEPENDENCIES         = USER_DIR + File.separator + "Inscoper_lib";
    public static final String CALIB_DIR = USER_DIR + File.separator + "Calibration";
    public static final String           STAGE_CALIB_DIR      = CALIB_DIR + File.separator + "Stage";
    public static final String           FRAP_CALIB_DIR       = CALIB_DIR + File.separator + "Frap";
    public static final String           PCO_FLIM_CALIB_DIR   = CALIB_DIR + File.separator + "PcoFlim";
    public static final String CHART_CALIB_DIR = CALIB_DIR + File.separator + "Chart";
    public static final String           WHITE_BALANCE_DIR    = CALIB_DIR + File.separator + "CameraWhiteBalance";
    public static final File CRASH_PROGRESS_FILE  = new File(USER_DIR, "crash");
    public static final File SETTINGS_DIR         = new File(USER_DIR, "displaySettings");
    public static final File DETACHABLE_NODE_DIR  = new File(USER_DIR, "detachableNode");
    @Deprecated
    public static final String CHARTS_DIR = USER_DIR + File.separator + "charts";
    @Deprecated
    public static final File DATAPROCESSOR_DIR = new File(USER_DIR, "dataprocessor");
    public static final File DATAPROCESSOR_CHARTS_DIR = new File(USER_DIR, "dataprocessorCharts");
    public static final File METADATA_FILTERS_DIRECTORY = new File(USER_DIR, "metadataFilter");
    /**
     * Counts launched acquisitions; getAcquisitionDir uses the current count to name a log
     * subdirectory.
     */
    private static final AtomicInteger   acquisitionLaunchedCpt   = new AtomicInteger(0);
    /**
     * Becomes true at the start of the first initialize call, before readConfig runs, so it stays
     * true even if that call throws.
     */
    public static boolean isInitialized() {
		return initialized;
	}
	private static boolean initialized = false; 

    /**
     * Must run before reloadResourceFiles and before any getter that uses microscopeConfig.
     * readConfig comes first because the channels directory and the log level depend on the
     * configuration it loads; any exception it throws, including the one for no selected
     * configuration, propagates to the caller.
     */
    public static void initialize() throws Exception {
    	initialized = true;
    	Resources.readConfig();

        new File(SNAP_DIRECTORY_PATH).mkdirs();
        new File(CHARTS_DIR).mkdirs();
        new File(STAGE_CALIB_DIR).mkdirs();
        new File(FRAP_CALIB_DIR).mkdirs();
        new File(PCO_FLIM_CALIB_DIR).mkdirs();
        WELL_PLATE_PATTERNS.mkdirs();
        // Uses the configured channels directory when readConfig set one, otherwise the default.
        getChannelsDirectory().mkdirs();
        getVeltaLioDirectory().mkdirs();
        CAMERA_PRESET_DIRECTORY.mkdirs();
        SUPPORTED_PLATE_DIRECTORY.mkdirs();
        SUPPORTED_PYTHON_SCRIPTS.mkdirs();
        // The debug file is JSON; each key is read as a boolean, so the flags only change when the
        // file exists.
        if (DEBUG_FILE.exists()) {
            JSONObject jsonDebug = new JSONObject(FileUtils.readFile(DEBUG_FILE.getAbsolutePath()));
            Logger.setDebugMode(JsonGetter.getBoolean(jsonDebug, "DebugMode"));
            printAcquisition = JsonGetter.getBoolean(jsonDebug, "PrintAcquisition");
            savePrintedAcquisition = JsonGetter.getBoolean(jsonDebug, "SavePrintedAcquisition");
            printAcquisitionParameters = JsonGetter.getBoolean(jsonDebug, "PrintAcquisitionParameters");
        }

        // The configuration may leave the level unset, in which case LOG_INFO is used; the level
        // is set before createLog.
        ELogLevel interfaceDisplayLevel = microscopeConfig.getInterfaceLogLevel();
        if(interfaceDisplayLevel!=null)
            Logger.setDisplayLevel(interfaceDisplayLevel);
        else Logger.setDisplayLevel(ELogLevel.LOG_INFO);

        Logger.createLog();
        // Cleared first so a repeated initialize does not duplicate entries. The visitor maps each
        // data kind to a calibration: automatic marker data is used as it is, while spectrograph
        // data is wrapped in a new manager.
        chartCalibs.clear();
        for(ChartCalibrationData chartCalibData : Resources.getMicroscopeConfig().getChartCalibrationDatas())
            chartCalibs.add( chartCalibData.visit(new ChartCalibrationDataVisitor<ChartCalibration>() {
                @Override
                public ChartCalibration visit(ChartAutomaticMarkerData chartAutomaticMarkerData) {
                    return chartAutomaticMarkerData;
                }

                @Override
                public ChartCalibration visit(SpectrographeCalibrationManagerData spectrographeCalibrationManagerData) {
                    return new SpectrographeCalibrationManager(spectrographeCalibrationManagerData);
                }
            }));

        SETTINGS_DIR.mkdirs();
        DETACHABLE_NODE_DIR.mkdirs();
        DATAPROCESSOR_CHARTS_DIR.mkdirs();
        METADATA_FILTERS_DIRECTORY.mkdirs();

        // The feature wrapper is only initialised when FeaturesManager reports the feature; a
        // non-zero return code is shown to the user in a message built from that code, and
        // initialize still completes.
        if(FeaturesManager.get().isLiveSRAvailable()){
            int errorLiveSR=LiveSRJavaWrapper.init();
            if(errorLiveSR!=0){
                DisplayError.display(MainWindow.getStage(), I18N.get(427, errorLiveSR));
            }
        }
    }

    /**
     * Returns null when the record file is missing or unreadable, or when it names a path that
     * does not end in .cbf or is not an existing regular file; a stored path ending in .cbf whose
     * file was deleted also gives null.
     */
    public static File getLastLoadedProject() {
        try {
            if(!new File(LAST_LOADED_PROJECT_FILE).exists()) return null;
            String path = FileUtils.readFile(LAST_LOADED_PROJECT_FILE);
            File file = new File(path);
            if(path.endsWith(".cbf")==false || file.exists() == false || file.isFile() == false ) return null;
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null argument is ignored, leaving the previous record in place.
     */
    public static void setLastLoadedProject(String projectFile) {
        if(projectFile!=null)
            FileUtils.saveFile(new File(LAST_LOADED_PROJECT_FILE), projectFile);
    }

    public static boolean isSavePrintedAcquisition() {
        return savePrintedAcquisition;
    }

    public static boolean isPrintAcquisition() {
        return printAcquisition;
    }

    public static boolean isPrintAcquisitionParameters() {
        return printAcquisitionParameters;
    }

    public static List<String> getOrderedCategories(){
    	return getMicroscopeConfig().getCategoryOrder();
    }

    /**
     * Rebuilds every manager. Each loader turns one file's text into an element and returns null
     * when parsing fails, handing that null to initilizeResources. Channels match the .cbc
     * extension, all other kinds .json. The data processor loader catches any Throwable rather
     * than only JSON errors, because its constructor also takes a companion file.
     */
    public static void reloadResourceFiles() {
        FileFilter jsonFilter = pathname -> pathname.getName().endsWith(".json");
        cameraPresetsManager.initilizeResources(CAMERA_PRESET_DIRECTORY, (file, content) -> {
            try {
                return new PresetChannel(new JSONObject(content));
            } catch (JSONException e) {
                Logger.log(ELogLevel.LOG_ERROR, "Could not load camera preset " + file.getName() + " : " + e.getMessage());
                return null;
            }
        }, jsonFilter);
        channelsManager.initilizeResources(getChannelsDirectory(), (file, content) -> {
            try {
                return new PresetChannel(new JSONObject(content));
            } catch (JSONException e) {
                Logger.log(ELogLevel.LOG_ERROR, "Could not load channel " + file.getName() + " : " + e.getMessage());
                return null;
            }
        }, pathname -> pathname.getName().endsWith(".cbc"));
        dataProcAndChartsManager.initilizeResources(DATAPROCESSOR_CHARTS_DIR, (file, content) -> {
            try {
                String path = file.getAbsolutePath();
                // The companion file is the JSON path without its extension, so /x/proc.json gives
                // /x/proc; the .json filter guarantees the last dot is the one before the
                // extension.
                return new DataProcessorAndCharts(new JSONObject(content), new File(path.substring(0, path.lastIndexOf('.'))));
            } catch (Throwable e) {
                Logger.log(ELogLevel.LOG_ERROR, "Could not load data processor "+file.getName()+" : "+e.getMessage());
                e.printStackTrace();
                return null;
            }
        }, jsonFilter);
        metadataFiltersManager.initilizeResources(METADATA_FILTERS_DIRECTORY, (file, content) -> {
            try {
                return new MetadataIncludeFilter(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }, jsonFilter);
        wellPlatePatternManager.initilizeResources(WELL_PLATE_PATTERNS, (file, content) -> {
            try {
                return new WellPlatePattern(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }, jsonFilter);
        pythonScriptManager.initilizeResources(SUPPORTED_PYTHON_SCRIPTS, (file, content) -> {
            try {
                return new PythonScriptAcquisitionModifierTemplate(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }, jsonFilter);
    }

    public static ResourcesElemManager<PresetChannel> getChannelsManager() {
        return channelsManager;
    }

    public static ResourcesElemManager<DataProcessorAndCharts> getDataProcAndChartsManager() {
        return dataProcAndChartsManager;
    }

    public static ResourcesElemManager<PresetChannel> getCameraPresetsManager() {
        return cameraPresetsManager;
    }

    public static ResourcesElemManager<MetadataIncludeFilter> getMetadataFiltersManager() {
        return metadataFiltersManager;
    }

    public static ResourcesElemManager<WellPlatePattern> getWellPlatePatternManager() {
        return wellPlatePatternManager;
    }

	public static ResourcesElemManager<PythonScriptAcquisitionModifierTemplate> getPythonScriptManager() {
		return pythonScriptManager;
	}

    public static boolean isJoystckDisplayed() {
        return getMicroscopeConfig().isDisplayJoystick();
    }

    /**
     * Null before initialize and after uninit; the getters that call methods on it, such as
     * isJoystckDisplayed, then throw a NullPointerException.
     */
    public static MicroscopeConfigData getMicroscopeConfig() {
        return microscopeConfig;
    }

    public static ConfigPathFile getConfigPathFile(){
        return configPathFile;
    }

    /**
     * Synchronized and guarded by the null check, so only the first call after startup or after
     * uninit loads a configuration.
     */
    private static synchronized void readConfig() throws Exception {
        if (microscopeConfig == null ) {
            File pathFile = new File(PATH_FILE);
            // fixPathFile either writes path.json or throws, so the read below finds a file.
            if(!pathFile.isFile())
                Resources.fixPathFile();
            String pathFileContent = FileUtils.readFile(pathFile);
            // The format is chosen by which bracket appears first. In [ {...}, {...} ] the '[' is
            // at index 0 and the '{' at 2, so the text is parsed as an array; in {"a":[1]} the '{'
            // comes first, so it is parsed as one object.
            int objCharIdx = pathFileContent.indexOf('{');
            int arrayCharIdx = pathFileContent.indexOf('[');
            if(objCharIdx==-1){
                throw new Exception("Cannot read path file : invalid format, must contain a '{'");
            }

            List<ConfigPathFile> pathList = new ArrayList<>();
            // a '[' before the first '{' means the path file holds several configurations
            if(arrayCharIdx!=-1 && arrayCharIdx<objCharIdx){

                JSONArray pathArrayJson = new JSONArray(pathFileContent);
                for(int i = 0; i<pathArrayJson.length(); i++){
                    // A bad entry is reported and skipped so the others still load; if every entry
                    // fails, the list is empty and the exception below is thrown.
                    try{
                        pathList.add(new ConfigPathFile(pathArrayJson.getJSONObject(i)));
                    }catch(Exception e){
                        DisplayError.display(null,e);
                    }

                }
            }
            else {
                JSONObject pathObjJson = new JSONObject(pathFileContent);
                pathList.add(new ConfigPathFile(pathObjJson));
            }
            if(pathList.isEmpty()){
                throw new Exception("No configuration detected");
            }

            ConfigPathFile newConfigPathFile = null;
            if(pathList.size() == 1) {
                newConfigPathFile = pathList.get(0);
            }
            else if(pathList.size()>1){
                // With several entries the user chooses, and the entry whose name matches the one
                // stored in user preferences is preselected; when two entries share that name, the
                // later one is preselected.
                NamedParameterSelector<ConfigPathFile> namedParameterSelector = new NamedParameterSelector<>();
                String lastConfigName = Preferences.userNodeForPackage(Resources.class).get("Config", null);
                ConfigPathFile lastConfig = null;
                if(lastConfigName!=null){
                    for(ConfigPathFile path : pathList){
                        if(lastConfigName.equals(path.getName())) {
                            lastConfig = path;
                        }
                    }
                }
                newConfigPathFile = namedParameterSelector.startSelection(pathList, lastConfig);
                // Cancelling the selection returns null, which leads to the exception below.
                if(newConfigPathFile!=null)
                    Preferences.userNodeForPackage(Resources.class).put("Config", newConfigPathFile.getName());
            }

            if(newConfigPathFile==null){
                throw new InscoperNoSelectedConfigException("No configuration selected");
            }

            configPathFile=newConfigPathFile;
            Preferences.userNodeForPackage(Resources.class).put("Config", configPathFile.getName());

            // The channels directory and the TIRF calibration file come from the same entry as the
            // configuration, so all three match.
            microscopeConfig = configPathFile.createMicroscopeConfiguration();
            channelsDirectory = new File(configPathFile.getChannelsDirectory());
            TirfCalibrationManager.setCalibFile(configPathFile.getTirfCalibrationFile());


        }
    }

    /**
     * Clears the loaded configuration so the next initialize reads path.json and asks again; the
     * managers, chart calibrations and debug flags keep their values.
     */
    public static void uninit(){
        configPathFile=null;
        microscopeConfig=null;
        channelsDirectory=null;
    }


    /**
     * First tries config/InterfaceFile.json. If that is missing, it asks for a directory and takes
     * the last listed .json file whose upper-cased name contains INTERFACE, defaulting to
     * InterfaceFile.json in that directory. It throws when the dialog is cancelled or when the
     * chosen file does not exist.
     */
    private static void fixPathFile() throws Exception {

    	Logger.log(ELogLevel.LOG_ERROR, "File path.json not found, looking into default location ("+USER_DIR +File.separator+DEFAULT_CONFIG_FILE_DIR+")");

        boolean defaultLocationFound = Resources.createPathFile(DEF_INTERFACE_FILE);
        if(defaultLocationFound) {
	    	Logger.log(ELogLevel.LOG_ERROR, "Configuration files found in "+ USER_DIR +File.separator+DEFAULT_CONFIG_FILE_DIR);
	    	Logger.log(ELogLevel.LOG_ERROR, "Default path.json created");
	        return;
        }

        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setInitialDirectory(new File(USER_DIR));
        chooser.setTitle("Select the configuration directory");
        File dir;
		if((dir = chooser.showDialog(null))==null) {
			throw new Exception("Cannot find configuration files");
		}

        File interfaceFile = new File(dir, DEF_INTERFACE_FILE.getName());
        for(File file : dir.listFiles(file -> file.getName().endsWith(".json"))){
            if(file.getName().toUpperCase().contains("INTERFACE")){
                interfaceFile = file;
            }
        }
        boolean pathFileCreated = Resources.createPathFile(interfaceFile);
        if(pathFileCreated == false) {
            throw new Exception("Cannot find configuration files : "+dir);
        }
    	Logger.log(ELogLevel.LOG_ERROR, "path.json created successfully");
    }
    
    /**
     * Only when the interface file exists, writes path.json with a single InterfaceFile key
     * holding its absolute path, indented by four spaces; returns whether it wrote.
     */
    private static boolean createPathFile(File interfaceFile) throws JSONException {
        if(interfaceFile.isFile()) {

            JSONObject json = new JSONObject();
            json.put("InterfaceFile", interfaceFile.getAbsolutePath());

            String string = json.toString(4);
            Logger.log(ELogLevel.LOG_ERROR, "Creating path.json...");
            Logger.log(ELogLevel.LOG_ERROR, string);

            FileUtils.saveFile(new File(PATH_FILE), string);
            return true;
        }
        return false;
    }
    
    /**
     * The InterfaceFile key must be present, else the list returned is empty; a missing other key
     * adds no file. So a path.json written by createPathFile, which has only InterfaceFile, gives
     * the interface file. The array format gives an empty list.
     */
    public static List<File> getConfigFiles(){
    	// Files are added in a fixed order: interface, microscope, actions, then config. Optional
    	// keys default to an empty string, which names no regular file and so adds nothing.
    	ArrayList<File> files = new ArrayList<>();
    	try {
			String pathFile = FileUtils.readFile(new File(PATH_FILE));
			JSONObject pathJson = new JSONObject(pathFile);
			File interfaceFile = new File(pathJson.getString("InterfaceFile"));
			File microscopeFile = new File(pathJson.optString("MicroscopeConfiguration", ""));
			File actionsFile = new File(pathJson.optString("ActionsFile", ""));
			File objectConfigFile = new File(pathJson.optString("ConfigFile", ""));
			if(interfaceFile.isFile()) {
				files.add(interfaceFile);
			}
			if(microscopeFile.isFile()) {
				files.add(microscopeFile);
			}
			if(actionsFile.isFile()) {
				files.add(actionsFile);
			}
			if(objectConfigFile.isFile()) {
				files.add(objectConfigFile);
			}
		} catch (Exception e) {}
    	return files;
    	
    }


    
    /**
     * Called once per launched acquisition so that the next getAcquisitionDir gives a new name.
     */
    public static void incrementAcquisitionDir(){
    	acquisitionLaunchedCpt.incrementAndGet();
    }
    
    public static String getAcquisitionDir(){
    	// Before any increment the path ends in acquisition0; after two increments it is
    	// LOG_DIR/acquisition2.
    	return Logger.LOG_DIR+"/acquisition"+acquisitionLaunchedCpt.get();
    }
    


    /**
     * Returns null when no file is named after the stage, or when its content cannot be read as a
     * MosaicCalibration even after the rewrite.
     */
    public static MosaicCalibration getMosaicCalibration(String stageName){
        File file = new File(STAGE_CALIB_DIR, stageName);
        Object calibObj = null;
        if(file.isFile()) {
            calibObj = FileUtils.readFileObj(file);
            // older calibration files refer to former class names: rewrite them and read again
            if(file.exists() && ( calibObj instanceof MosaicCalibration ) == false){
                try {
                    String stg = FileUtils.readFile(file);
                    // The two replacements must run in this order: the first maps the oldest name
                    // to an intermediate one, and the second maps that intermediate name, whether
                    // from an older file or from the first step, to the current one.
                    stg = stg.replace("$basicElement.device.StageCalibration", "/basicElement.stageCalibration.MosaicCalibration");
                    stg = stg.replace("/basicElement.stageCalibration.MosaicCalibration","7basicElement.device.calibration.stage.MosaicCalibration");
                    // The file is overwritten before the re-read, so the rewrite persists even if
                    // the second read still fails.
                    FileUtils.saveFile(file, stg);
                    calibObj = FileUtils.readFileObj(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        if(calibObj instanceof MosaicCalibration)
            return (MosaicCalibration)calibObj;
        else return null;
    }

    public static WellPlateCalibration getWellPlateCalibration(String stageName){
        // Well plate calibrations share the stage directory but append _wellPlate to the stage
        // name, so they never overwrite the mosaic file of the same stage.
        File file = new File(STAGE_CALIB_DIR, stageName+"_wellPlate");
        Object calibObj = null;
        if(file.isFile()) {
            calibObj = FileUtils.readFileObj(file);
        }
        if(calibObj instanceof WellPlateCalibration)
            return (WellPlateCalibration)calibObj;
        else return null;
    }
    
    /**
     * The two overloads differ only in file name, matching the loaders: the _wellPlate suffix here
     * and the bare stage name in the other.
     */
    public static void saveCalibration(String stageName, WellPlateCalibration calib){
        File file = new File(STAGE_CALIB_DIR, stageName+"_wellPlate");
        FileUtils.saveFileObj(file, calib);
    }
    
    public static void saveCalibration(String stageName, MosaicCalibration calib){
        File file = new File(STAGE_CALIB_DIR, stageName);
        FileUtils.saveFileObj(file, calib);
    }
    
    public static boolean saveWhiteBalance(WhiteBalance balance, String camera) {
    	File file = new File(WHITE_BALANCE_DIR, camera);
    	try {
	    	// A null balance is saved as one built from three values of 1.0; the method returns
	    	// false if building or saving throws.
	    	if(balance == null)
				balance = new WhiteBalance(1.0, 1.0, 1.0);
			return FileUtils.saveFile(file, balance.toJson().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }

    /**
     * Returns null when no file exists for the camera or when its content fails to parse.
     */
    public static WhiteBalance loadWhiteBalance(String camera) {
        File file = new File(WHITE_BALANCE_DIR, camera);
        if(file.isFile()) {
            try {
                return new WhiteBalance(new JSONObject(FileUtils.readFile(file)));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<SubDeviceId> getExtraXyDimensionDevices(){
        return Resources.getMicroscopeConfig().getExtraXyDimensionDevices();
    }

    /**
     * Filled by initialize from the configuration; getChartCalib returns the first entry of the
     * requested type, or null when none matches or before initialize.
     */
    private static List<ChartCalibration> chartCalibs = new ArrayList<>();

    public static <T extends ChartCalibration> T getChartCalib(Class<T> clazz){
        for(ChartCalibration calib : chartCalibs){
            if(clazz.isInstance(calib))
                return clazz.cast(calib);
        }
        return null;
    }

    public static boolean isTriggerLiveAvailable() {
        return getMicroscopeConfig().isTriggerLiveAvailable();
    }

	public static File getChannelsDirectory() {
		// The default applies before readConfig has run and after uninit.
		return channelsDirectory == null ? CHANNELS_DIRECTORY_DEFAULT : channelsDirectory;
	}

	public static File getVeltaLioDirectory() {
		return complexAcquisitionDirectory == null ? COMPLEX_ACQUISITION_DIRECTORY_DEFAULT : complexAcquisitionDirectory;
	}
}
