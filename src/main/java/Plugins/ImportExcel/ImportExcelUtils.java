package Plugins.ImportExcel;

import Cvt.ApplProperties;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Moca.MocaOptions;

import Petro.Cmd.OCmdEditFlow;
import Petro.Cmd.OCmdUpdateFlowUsers;
import Petro.Doc.OLogFlow;

import Util.Export.Excel.XlsUtils;
import Util.Logging.Loggeur;
import Util.Time.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.table.TableModel;

public class ImportExcelUtils {
    
    /**
     * Create the list of all profiles, based on properties
     * @param doc the doc to import the profiles
     * @param properties propertiesto parse and retrieve information
     * @return a list of the tab profiles parsed from the properties
     */
    public static List<Profile> createTabProfilesFromProperty(Document doc, ApplProperties properties){
        String pathFile = properties.getProperty("FILE_PATH");
        Map<String, String> profNameToCell = new LinkedHashMap<>();
        Map<String, TableModel> nameSheetToTable = ImportExcelPlugin.getInstance().getTableByName(pathFile);
        if (nameSheetToTable.isEmpty()){
            // No sheets were read from the file, so there is nothing to import; the caller
            // receives null rather than an empty list.
            return null;
        }
        int nbrProfiles = Integer.valueOf(properties.getProperty("NBR_PROF"));
        String typeProfiles = properties.getProperty("PROFILE_TYPE");
        String offsetType = properties.getProperty("OFFSET_TYPE");
        int offsetVal = Integer.valueOf(properties.getProperty("OFFSET_VALUE"));
        String tableProfile = properties.getProperty("PROFILE_TABLE");     
        String posFstProf = properties.getProperty("FIRST_POS_PROF");
        boolean isSuffixed = Boolean.parseBoolean(properties.getProperty("PROFILE_SUFF"));
        String suffixValue = properties.getProperty("PROFILE_SUFF_VAL");
        boolean commonTime = Boolean.valueOf(properties.getProperty("COMMON_TIMES"));
        boolean vertWayTime = Boolean.valueOf(properties.getProperty("VERTICAL_WAY_TIMES"));
        String posFstTime = properties.getProperty("FIRST_POS_TIME");
        String unitTime = properties.getProperty("UNIT_TIME");
        String typeTime = properties.getProperty("TYPE_TIME");
        String tableTime = properties.getProperty("TIME_TABLE");
        String dateT0Value = properties.getProperty("DATE_T0_VALUE");
        boolean vertWayFlow = Boolean.valueOf(properties.getProperty("VERTICAL_WAY_FLOW"));
        int nbrFlow = Integer.valueOf(properties.getProperty("NUMBER_FLOW"));    

        //Create profiles list
        List<String> profilesName = retrieveProfileNames(nameSheetToTable, nbrProfiles, posFstProf, typeProfiles, offsetType, offsetVal, tableProfile, profNameToCell, isSuffixed, suffixValue);
        
        //Create the times list
        List<List<String>> times = transformTimes(
                retrieveTimes(nameSheetToTable, nbrProfiles, posFstTime, offsetVal, offsetType, commonTime, vertWayTime, tableTime),
                unitTime, typeTime, dateT0Value,doc
        );

        // The size of each time series bounds how far blank flow cells are padded with NaN.
        List<Integer> numberOfElementsTimes = times.stream() 
                    .map(e -> e.size())
                    .collect(Collectors.toList());
     
        //Create flows list
        Map<String, List<List<Double>>> flows = new LinkedHashMap<>();
        for (int id = 1; id < nbrFlow + 1; id++){
            double factorFlow = Double.valueOf(properties.getProperty("FACT_FLOW_N" + id));
            String posCellFlow = properties.getProperty("FIRST_POS_FLOW_N" + id);
            String tableFlow = properties.getProperty("FLOW_TABLE_N" + id);

            List<List<Double>> flowID = transformFlow(
                    retrieveMultipleFields(
                        nameSheetToTable, nbrProfiles, posCellFlow, tableFlow,
                        false, offsetVal, offsetType, vertWayFlow, numberOfElementsTimes
                    ),
                    factorFlow
            );
            // Flows are keyed by their type name, and LinkedHashMap keeps the configured order N1,
            // N2, and so on.
            flows.put(properties.getProperty("TYPE_FLOW_N" + id), flowID);
        }
        
        //Create the profiles 
        String excelName = properties.getProperty("FILE_NAME");
        List<Profile> listTabsProfiles = createListProfiles(doc, excelName, profilesName, times, flows, tableProfile, profNameToCell, suffixValue);
        
        return listTabsProfiles;        
    }
    
    /**
     * Create a list of ForamtLogicals from properties
     * @param properties properties to parse
     * @param posCellRef current position of cell data reference
     * @param doc the doc of the analysis
     * @return the created list of FormatLogicals
     */
    public static List<FormatLogicals> retrieveOneTabProfile(ApplProperties properties, String posCellRef, Document doc){
        String pathFile = properties.getProperty("FILE_PATH");
        Map<String, TableModel> nameSheetToTable = ImportExcelPlugin.getInstance().getTableByName(pathFile);
        int nbrProfiles = Integer.valueOf(properties.getProperty("NBR_PROF"));
        String typeProfiles = properties.getProperty("PROFILE_TYPE");
        String offsetType = properties.getProperty("OFFSET_TYPE");
        int offsetVal = Integer.valueOf(properties.getProperty("OFFSET_VALUE"));
        String tableProfile = properties.getProperty("PROFILE_TABLE"); 
        String posFstProf = properties.getProperty("FIRST_POS_PROF");
        boolean commonTime = Boolean.valueOf(properties.getProperty("COMMON_TIMES"));
        boolean vertWayTime = Boolean.valueOf(properties.getProperty("VERTICAL_WAY_TIMES"));
        String posFstTime = properties.getProperty("FIRST_POS_TIME");
        String unitTime = properties.getProperty("UNIT_TIME");
        String typeTime = properties.getProperty("TYPE_TIME");
        String tableTime = properties.getProperty("TIME_TABLE");
        String dateT0Value = properties.getProperty("DATE_T0_VALUE");
        boolean vertWayFlow = Boolean.valueOf(properties.getProperty("VERTICAL_WAY_FLOW"));
        int nbrFlow = Integer.valueOf(properties.getProperty("NUMBER_FLOW"));       
        
        // posCellRef has the form "Sheet":[A1], as built in retrieveProfileNames. The sheet name
        // is the text between the first and last double quote.
        String tableNameRef = posCellRef.substring(posCellRef.indexOf('"')+1, posCellRef.lastIndexOf('"'));
        String coordRef = null;
        if (typeProfiles.equals("OPT_PROFILE_TYPE_CELL_GIVEN")){
            // The cell coordinate inside the brackets is read only when names come from cells. For
            // names taken from sheets, the reference holds just the quoted sheet name.
            coordRef = posCellRef.substring(posCellRef.indexOf('[')+1, posCellRef.lastIndexOf(']'));
        } else {
            coordRef = null;
        }

        // iter is the profile's position among the nbrProfiles parsed profiles. computeOffset
        // returns -1 when the reference is not reached, and flowID.get(-1) below then throws.
        int iter = computeOffset(nameSheetToTable, posFstProf, coordRef, offsetType, offsetVal, tableNameRef, tableProfile, nbrProfiles);
        
        List<List<String>> times = transformTimes(
                retrieveTimes(nameSheetToTable, nbrProfiles, posFstTime, offsetVal, offsetType, commonTime, vertWayTime, tableTime),
                unitTime, typeTime, dateT0Value,doc
        );

        List<Integer> numberOfElementsTimes = times.stream() 
                    .map(e -> e.size())
                    .collect(Collectors.toList());
        
        Map<String, List<Double>> flows = new LinkedHashMap<>();
        for (int id = 1; id < nbrFlow + 1; id++){
            double factorFlow = Double.valueOf(properties.getProperty("FACT_FLOW_N" + id));
            String posCellFactor = properties.getProperty("FIRST_POS_FLOW_N" + id);
            String tableFlow = properties.getProperty("FLOW_TABLE_N" + id);

            List<List<Double>> flowID = transformFlow(
                    retrieveMultipleFields(
                        nameSheetToTable, nbrProfiles, posCellFactor, tableFlow,
                        false, offsetVal, offsetType, vertWayFlow, numberOfElementsTimes
                    ),
                    factorFlow
            );
            // Every flow is parsed for all profiles, but only the column or row of the selected
            // profile is kept.
            flows.put(properties.getProperty("TYPE_FLOW_N" + id), flowID.get(iter));
        }

        Map<String, List<String>> listFlowsAndTime = new LinkedHashMap<>(); 
        // A single time list means the times are shared by every profile. Otherwise the list at
        // the profile's position is used.
        if (times.size() == 1){
            listFlowsAndTime.put(ResCvt.getString("GLOBAL_TIME_LIST"), times.get(0)); 
        } else {
            listFlowsAndTime.put(ResCvt.getString("GLOBAL_TIME_LIST"), times.get(iter));
        }
        
        for (String flow : flows.keySet()){
            listFlowsAndTime.put(flow, flows.get(flow).stream().map(e -> String.valueOf(e)).collect(Collectors.toList()));
        }
        
        List<FormatLogicals> values = createListFormatLogicals(doc, listFlowsAndTime);
        
        return values;
    }
    
    public static String getNewName(ApplProperties configuration, String posCellRef){
        String pathFile = configuration.getProperty("FILE_PATH");
        String typeProfile = configuration.getProperty("PROFILE_TYPE");
        
        Map<String, TableModel> nameSheetToTable = ImportExcelPlugin.getInstance().getTableByName(pathFile);
        
        String tableNameRef = posCellRef.substring(posCellRef.indexOf('"')+1, posCellRef.lastIndexOf('"'));
        if (typeProfile.equals("OPT_PROFILE_TYPE_CELL_GIVEN")){
            String coordRef = posCellRef.substring(posCellRef.indexOf('[')+1, posCellRef.lastIndexOf(']'));
            int[] coordCell = XlsUtils.getXYFromA1(coordRef);
            Object value = nameSheetToTable.get(tableNameRef).getValueAt(coordCell[1], coordCell[0]);
            // An empty name cell gives the same placeholder as getNameByType, so the name matches
            // the one shown in the list.
            if (value == null) return "<null_value>";
            return String.valueOf(value);
        }
        return tableNameRef;
    }

    //----------------------------------------------------------------------------------
    // UTILITAIRES DE RECUPERATION DES DONNEES DE L'EXCEL
    //----------------------------------------------------------------------------------
    
    /**
     * Retrieve the profile names and fill profNameToCell with the cell reference of each profile
     * @return the list of profile names
     */
    private static List<String> retrieveProfileNames(
        Map<String, TableModel> nameSheetToTable, int nbrProfiles, String posFstProf, String typeProfiles, 
        String offsetType, int offsetVal, String tableProfileName, Map<String, String> profNameToCell, 
        boolean suffixed, String suffixedValue
    ) {
        List<String> result = new ArrayList<>();
        if (typeProfiles.equals("OPT_PROFILE_TYPE_FROM_ONGL")){
            List<String> listSheets =  new ArrayList<>(nameSheetToTable.keySet());
            int indexTable = listSheets.indexOf(tableProfileName);
            int startTable = indexTable;
            // The loop starts at the profile sheet and stops after nbrProfiles sheets or at
            // the last sheet, whichever comes first.
            for(; indexTable < startTable + nbrProfiles && indexTable < listSheets.size(); indexTable++){
                String nameTable = listSheets.get(indexTable) + (suffixed ? suffixedValue : "");
                profNameToCell.put(
                    nameTable,
                    "\""+ nameTable + "\""
                );
                result.add(nameTable);
            }
        } else {
            TableModel model =  nameSheetToTable.get(tableProfileName);
            int[] positionFirstCell = (XlsUtils.getXYFromA1(posFstProf));
            int firstCol = positionFirstCell[0];
            int firstRow  = positionFirstCell[1];
            
            String nameProf;
            int cpt = 0;
            switch (offsetType) {
                case "OFFSET_TYPE_LIGNE":
                    {
                        for (int i = firstRow; i < model.getRowCount(); i += offsetVal ){
                            Object o = model.getValueAt(i, firstCol);
                            nameProf = getNameByType(o, tableProfileName, typeProfiles, cpt) + (suffixed ? suffixedValue : "");
                            result.add(nameProf);
                            profNameToCell.put(
                                nameProf,
                                "\""+ tableProfileName + "\":["+ XlsUtils.getA1FromXY(new int[]{firstCol,i}) + "]"
                            );
                            cpt++;
                            // The loop ends after nbrProfiles names, or earlier when the sheet
                            // runs out of rows or columns.
                            if (cpt == nbrProfiles){
                                break;
                            }
                        }       break;
                    }
                case "OFFSET_TYPE_COLONNE":
                    {
                        for (int j = firstCol; j < model.getColumnCount(); j += offsetVal){
                            Object o = model.getValueAt(firstRow, j);
                            nameProf = getNameByType(o, tableProfileName, typeProfiles, cpt) + (suffixed ? suffixedValue : "");                            
                            result.add(nameProf);
                            profNameToCell.put(
                                nameProf,
                                 "\""+ tableProfileName + "\":["+ XlsUtils.getA1FromXY(new int[]{j,firstRow}) + "]"
                            );
                            cpt++;
                            if (cpt == nbrProfiles){
                                break;
                            }
                        }       break;
                    }
                case "OFFSET_TYPE_ONGLET":
                    {
                        List<String> nameSheets =  new ArrayList<>(nameSheetToTable.keySet());
                        int index = nameSheets.indexOf(tableProfileName);
                        // k advances by offsetVal but stops at nbrProfiles + index. With an offset
                        // of 2, at most about half of nbrProfiles sheets are read.
                        for ( int k = index; k < nbrProfiles + index && k < nameSheets.size(); k += offsetVal){
                            if (nameSheets.get(k) != null){
                                TableModel tableTmp = nameSheetToTable.get(nameSheets.get(k));
                                // A sheet whose first cell is missing or empty gives no profile,
                                // so fewer than nbrProfiles names may result.
                                if((firstRow < tableTmp.getRowCount() && firstCol < tableTmp.getColumnCount()) && (tableTmp.getValueAt(firstRow, firstCol) != null)){
                                    nameProf = getNameByType(tableTmp.getValueAt(firstRow, firstCol),
                                        nameSheets.get(k), typeProfiles, cpt) + (suffixed ? suffixedValue : "");
                                    profNameToCell.put(
                                        nameProf,
                                        "\""+ nameSheets.get(k) + "\":[" + XlsUtils.getA1FromXY(new int[]{firstCol, firstRow}) + "]"
                                    );
                                    result.add(nameProf);
                                    cpt++;
                                }
                            }              
                        }   break;
                    }
                default:
                    break;
            }
        }
        return result;
    }
    
    /**
     * Get the name of a profile according to the profile type
     * @param obj value of the cell of the profile name
     * @param tableName name of the sheet of the profile
     * @param type type of profile naming
     * @param idx index of the profile
     * @return the name of the profile
     */
    public static String getNameByType(Object obj, String tableName, String type, int idx){
        //Si choix par onglet, renvoyer le nom de l'onglet
        if (type.equals("OPT_PROFILE_TYPE_FROM_ONGL")){
            return tableName;
        } else { //Sinon si choix de la référence de la case, utiliser la valeur
            if (obj == null){
                return "<null_value>";
            }else{
                return String.valueOf(obj);
            }
        } 
    }

    /**
     * Retrieve the times from the given cells coordinates, with given properties
     * @param nameSheetToTable table values
     * @param nbrProfiles number of profiles to parse
     * @param posFstTime position of the time table
     * @param offsetVal offset value
     * @param offsetID offset ID
     * @param commonTime indicate if the times are used by all flow tables
     * @param vertWayTime indicate if the values are ordered vertically or horizontally
     * @param tableTime table of the times
     * @return a list of list strings of the times values. The size of the list is 1 if the times are common
     * to all profiles. Else, the size of the list corresponds to the number of profiles
     */
    private static List<List<String>> retrieveTimes(Map<String, TableModel> nameSheetToTable, int nbrProfiles, 
        String posFstTime, int offsetVal, String offsetID, boolean commonTime, 
        boolean vertWayTime, String tableTime
    ) {
        //On renvoie une liste de valeurs de temps, ou une liste de liste de valeurs de tmeps si pas factorisées
        List<List<String>> result = new ArrayList<>();
        int[] posCellXY = XlsUtils.getXYFromA1(posFstTime);
        int firstCol = posCellXY[0];
        int firstRow = posCellXY[1];
        TableModel table = nameSheetToTable.get(tableTime);
        
        if (commonTime){
            List<String> times = new ArrayList<>();
            if (vertWayTime){
                for (int i = firstRow; i < table.getRowCount(); i++){
                    Object o = table.getValueAt(i, firstCol);
                    if (o == null){
                        break;
                    }
                    times.add(String.valueOf(table.getValueAt(i, firstCol)));
                }
            } else {
                for (int j = firstCol; j < table.getColumnCount(); j++){
                    Object o = table.getValueAt(firstRow, j);
                    if (o == null){
                        break;
                    }
                    times.add(String.valueOf(table.getValueAt(firstRow, j)));
                }
            }
            result.add(times);
            return result;
        } else {
            return retrieveMultipleFields(
                    nameSheetToTable, nbrProfiles, posFstTime, tableTime,
                    true, offsetVal, offsetID, vertWayTime, null);     
        }
    }
    
    /**
     * Transform the dates values to fit the input format time
     * @param times list of times to transform
     * @param unitTime unit of the time (year, month ... )
     * @param typeTime type of the time (date or duration)
     * @param dateT0Val choice of the reference date (document calendar or first time value)
     * @return a list of transformed times
     */
    private static List<List<String>> transformTimes(List<List<String>> times, String unitTime, String typeTime, String dateT0Val, Document doc){
        if(typeTime.equals("TYPE_TIME_DURATION")){
            int factor = 1;
            // Durations are turned into hours. A year counts 8760 hours (365 × 24), so 1.5 years
            // gives "13140.0". Any other unit keeps factor 1.
            if (unitTime.equals("UNIT_TIME_YEAR")) factor = 8760;
            else if (unitTime.equals("UNIT_TIME_MONTH"))  factor = 8760 / 12;
            
            final int FACTOR = factor;
            return times.stream()
                    .map(e -> e.stream() 
                            .map(val -> String.valueOf(Double.valueOf(val) *FACTOR))
                            .collect(Collectors.toList())
                    ).collect(Collectors.toList());
        } else if (typeTime.equals("TYPE_TIME_DATE")){
            List<List<String>> result = new ArrayList<>(); 
            for (List<String> dates : times){
                List<String> dateToDuration = new ArrayList<>();
                // The first value of each series sets the date format and, by default, the
                // reference date.
                String valRef = String.valueOf(dates.get(0));          
                DateFormat formatter = createFormatter(unitTime, valRef);
                if (formatter == null) {
                    Loggeur.log(Level.SEVERE, "invalid date formatter "+unitTime+" - "+valRef);
                    // A series that cannot be parsed is skipped, so the result can hold fewer
                    // lists than the input. Profile indexes after it shift.
                    continue;
                }
                //Context gestion date
                OptionsTools opts = doc.getDocOptions();
                // In calendar mode, the document's first calendar value can replace the first cell
                // as the time origin.
                String startingDate = MocaOptions.isCalendarMode(opts) ? MocaOptions.getCalendarValues(opts).get(0) : null;
                Date dateRef;
                if (dateT0Val.equals("DATE_T0_VALUE_DOC") && startingDate!=null && !startingDate.isEmpty()) {
                    dateRef = DateUtility.getDateFromStr(startingDate);
                    if (dateRef == null) {
                        Loggeur.log(Level.SEVERE, "invalid document date "+startingDate);
                        continue;
                    }
                } else {
                    dateRef = getDate(formatter, valRef);
                    if (dateRef == null) {
                        Loggeur.log(Level.SEVERE, "invalid reference date "+valRef);
                        continue;
                    }
                }

                for (int i = 0; i < dates.size(); i++){
                    String valDate = String.valueOf(dates.get(i));
                    Date date = getDate(formatter, valDate);
                    // An unparsable date is only logged and left out, which shortens this series
                    // relative to its flows.
                    if (date == null) {
                        Loggeur.log(Level.SEVERE, "invalid date "+valDate);
                    } else {
                        // toHours truncates toward zero, so partial hours are lost. Dates before
                        // the reference give negative values, which are dropped later.
                        long timeBetweenRefAndVal =  Duration.between(dateRef.toInstant(), date.toInstant()).toHours();
                        dateToDuration.add(String.valueOf(timeBetweenRefAndVal));
                    }
                }
                result.add(dateToDuration);
            }
            return result;
        }
        // Any other time type yields null, and the callers' stream over times then fails.
        return null;
    }
    
    /**
     * Retrieve data from a table
     * @param nameSheetToTable map of sheet name and table
     * @param nbrProfiles number of profiles to parse
     * @param posFirstData position of the first data cell
     * @param tableData sheet name where to parse data
     * @param isTime indicate if we are parsing times or not
     * @param offsetVal value of the offset between two profiles
     * @param offsetID type of the offset between two profiles (column, line, sheet)
     * @param isVertical indicate if the data are parsed vertically or horizontally 
     * @param maxSize, the max size of the data list. null if we parse times
     * @return  list of strings values of the data
     */
    private static List<List<String>> retrieveMultipleFields(
        Map<String, TableModel> nameSheetToTable, int nbrProfiles, String posFirstData,
        String tableData, boolean isTime, int offsetVal, String offsetID, boolean isVertical,
        List<Integer> maxSize
    ) {
        List<List<String>> result = new ArrayList<>();   
        
        int[] posCellXY = XlsUtils.getXYFromA1(posFirstData);
        TableModel table = nameSheetToTable.get(tableData);
        int firstCol = posCellXY[0];
        int firstRow = posCellXY[1];
        int decal = offsetVal;
        List<TableModel> tableList = new ArrayList<>(nameSheetToTable.values());
        int start = tableList.indexOf(table);
        int indexMax;
        
        for (int idx = 0; idx < nbrProfiles; idx++){
            indexMax = -1;
            // A single size means times are common to all profiles. Otherwise the size at the same
            // profile index applies.
            if ((maxSize != null) && (maxSize.size() == 1)){
                // indexMax is the cell index at which data stops matching the time count. Before
                // it, a blank cell becomes NaN so each flow keeps the same length as its times. At
                // or after it, a blank ends the read. With 10 times starting at row 3, blanks from
                // row 13 stop the read.
                indexMax = maxSize.get(0) + (isVertical ? firstRow : firstCol);
            } else if (maxSize != null) {
                indexMax = maxSize.get(idx) + (isVertical ? firstRow : firstCol);
            } 
            
            List<String> flow = new ArrayList<>();
            
            if (isVertical ? (firstCol >= table.getColumnCount()) : (firstRow >= table.getRowCount())){
                if (!offsetID.equals("OFFSET_TYPE_ONGLET")){
                    break;
                } else {
                    // Moving to another sheet reuses the same first cell coordinates on that
                    // sheet.
                    start += decal;
                    if (start > tableList.size()-1){
                        break;
                    } else {
                        table = tableList.get(start);
                    }
                }
            } else {
                if (isVertical){
                    int i = 0;
                    for (i = firstRow; i < table.getRowCount(); i++){
                        Object o = table.getValueAt(i, firstCol);
                        if (o == null){
                            // Time series stop at their first blank cell, so their length is set
                            // by the data itself.
                            if(isTime || (maxSize != null ) && (i >= indexMax)){
                                break;
                            }
                            flow.add(String.valueOf(Double.NaN));
                        } else {
                            flow.add(String.valueOf(table.getValueAt(i, firstCol)));
                        }
                    }
                } else {
                    int j = 0;
                    for (j = firstCol; j < table.getColumnCount(); j++){
                        Object o = table.getValueAt(firstRow, j);
                        if (o == null){
                            if(isTime || (maxSize != null ) && (j >= indexMax)){
                                break;
                            }
                            flow.add(String.valueOf(Double.NaN));
                        } else {
                            flow.add(String.valueOf(table.getValueAt(firstRow, j)));
                        }
                    }
                }
                result.add(flow);                
                
                // Moves to the next profile: down offsetVal rows, right offsetVal columns, or
                // forward offsetVal sheets. Sheet order is the map's iteration order.
                if (offsetID.equals("OFFSET_TYPE_LIGNE")){
                    firstRow += decal;
                } else if (offsetID.equals("OFFSET_TYPE_COLONNE")){
                    firstCol += decal;
                } else {
                    start += decal;
                    if (start > tableList.size()-1){
                        break;
                    } else {
                        table = tableList.get(start);
                    }
                } 
            }
        }
        return result;
    }    
    
    /**
     * Multiply the contents of retrieveFlows by the factor given in argument
     * @param retrieveFlows the flow values to transform
     * @param factorFlow the factor to apply
     * @return the multiplied flow values
     */
    private static List<List<Double>> transformFlow(List<List<String>> retrieveFlows, double factorFlow){
        final double FACTOR = factorFlow;
        return retrieveFlows.stream()
            .map(e -> e.stream()
                    .map(val -> Double.parseDouble(val)*FACTOR)
                    .collect(Collectors.toList()))
            .collect(Collectors.toList());
    }
   
    /**
     * Create profiles from data given in parameters
     * @param doc doc to create profiles
     * @param excelName name of the excel file
     * @param profilesName list of the name of profiles
     * @param times list of time values
     * @param flows list of flow values
     * @param nameTableProf the name of the first table used to retrieve profiles
     * @param posProfile name of profiles linked to their cell ref
     * @param suffix suffix given at each profile name
     * @return the list of the created profiles
     */
    public static List<Profile> createListProfiles(
        Document doc, String excelName, List<String> profilesName,
        List<List<String>> times,
        Map<String, List<List<Double>>> flows,
        String nameTableProf, Map<String, String> posProfile,
        String suffix
    ){
        List<Profile> listTabsProfiles = new ArrayList<>();
        
        int i = 0;
        List<String> currentTime = times.get(0);
        
        for (String profileName : profilesName){
            Map<String, List<String>> listFlow = new LinkedHashMap<>(); 
            if (times.size() > 1){
                currentTime = times.get(i);
            }
            
            // Leading negative times are dropped, for example times before the reference date.
            // Times -24, 0, 24 give idx 1 and keep 0, 24.
            int idx = idxNegativeNumbers(currentTime);
            listFlow.put(ResCvt.getString("GLOBAL_TIME_LIST"), currentTime.subList(idx, currentTime.size()));
            
            List<String> flowsName = new ArrayList<>();
            boolean onlyNaN = true;

            for (String flow: flows.keySet()){
                List<Double> flowList = flows.get(flow).get(i);
                
                // Double.equals treats NaN as equal to NaN, so this test works where == would
                // always be false. Once a flow has a real value, onlyNaN stays false, so only the
                // first flow can end the loop. A profile whose first flow is all NaN is dropped
                // entirely.
                onlyNaN &= flowList.stream().allMatch(e -> e.equals(Double.NaN));
                if (onlyNaN){
                    break;
                }
                List<String> tmpList = flowList.stream().map(e -> String.valueOf(e)).collect(Collectors.toList());
                // Flows are cut at the same idx as the times so each value stays on its time step.
                // Each flow list must be at least as long as currentTime.
                listFlow.put(flow, tmpList.subList(idx, currentTime.size()));
                flowsName.add(flow);
            }
            
            if (!onlyNaN){
                Profile prof = new Profile(excelName, posProfile.get(profileName), listFlow, profileName, flowsName, suffix);
                listTabsProfiles.add(prof);
            }     
            i++;
        }
        
        return listTabsProfiles;
    
    }
    
    //----------------------------------------------------------------------------------
    // UTILITAIRES DATE FORMATTER
    //----------------------------------------------------------------------------------
    
    public static boolean getFormatYear(String unitYear){
        // Both letters denote the year field in date patterns, so either one selects the year-only
        // path.
        return unitYear.equals("yyyy") || unitYear.equals("uuuu");
    }
    
      /**
     * Check if the value s to date can be parsed as an int. ie : 2019.0 => 2019
     * @param s string to check
     * @return string of the parsable data
     */
    private static String getData(String s){
        try {
            Double d = Double.parseDouble(s);
            // intValue truncates, so 2019.7 gives "2019". Text that is not numeric is returned
            // unchanged.
            return String.valueOf(d.intValue());
        } catch (NumberFormatException e){
            return s;
        }
    }

    /**
     * Parse a string to a date according to the formater given in parameter
     * @param df the formatter to parse date
     * @param s  the string to parse to date 
     * @return null if we cannot parse string to date else the parsed date
     */
    private static Date getDate(DateFormat df, String s){
        try {
            return df.parse(s);
        }catch (Exception e){
            Loggeur.log(Level.WARNING, e.getMessage());
            return null;
        }
    }    
    
        /**
     * Create a date formatter based on the unit time and the reference value. The date parsing should be done with the
     * locale given in parameter
     * @param unitTime the unit time to build the formatter from
     * @param valRef the reference value 
     * @param locale the locale that can be used to parse the date
     * @return null if no formatter can be built from the date
     */
    public static DateFormat createFormatter(String unitTime, String valRef, Locale locale){
        try {
            DateFormat formatter = new SimpleDateFormat(unitTime, locale);
            Date date = getDate(formatter, valRef);
            // A formatter is kept only if it parses the reference value, so each series is checked
            // against its own first entry.
            if (date == null) return null;
            else return formatter;
        } catch (Exception err){
            return null; 
        }
    }

    /**
     * Create a date formatter able to parse the reference value, trying a year only format then several locales
     * @param unitTime unit time
     * @param valRef the reference value
     * @return null if no formatter can parse the reference value, else the formatter
     */
    public static DateFormat createFormatter(String unitTime, String valRef){
        boolean isOnlyYear = getFormatYear(unitTime);    
        
        if(isOnlyYear){
            // A year-only unit is parsed as the first of January of that year. "2019.0" from a
            // numeric cell becomes "01/01/2019".
            String newRef = "01/01/"+getData(valRef);
            DateFormat formatter = new SimpleDateFormat("dd/MM/"+unitTime);
            Date date=getDate(formatter, newRef);
            if(date!=null) {
                return formatter;
            }  
        }
        
        DateFormat formatter;
        //Test with default locale  
        formatter = createFormatter(unitTime,valRef,Locale.getDefault());
        if (formatter!=null) return formatter;
        //Test with french locale  
        formatter = createFormatter(unitTime,valRef,Locale.FRENCH);
        if (formatter!=null) return formatter;
        //Test with english locale  
        formatter = createFormatter(unitTime,valRef,Locale.ENGLISH);
        if (formatter!=null) return formatter;
        //Test with US locale  
        formatter = createFormatter(unitTime,valRef,Locale.US);
        if (formatter!=null) return formatter;
        
        return null;
    }
    
    //----------------------------------------------------------------------------------
    // UTILITAIRES BONUS
    //----------------------------------------------------------------------------------
     
    /**
     * Compute the offset between the original profile name and the seleted one.
     * @param nameSheetToTable map of string values to tableMode
     * @param posFstProf position of the first profile cell
     * @param posCellRef reference of the curent cell
     * @return the curent offset, -1 if not found
     */  
    private static int computeOffset(Map<String, TableModel> nameSheetToTable, String posFstProf,  String posCellRef, String offsetType, int offsetVal, String tableRef, String tableFirst, int nbrProf){
        int[] coordCellFst = XlsUtils.getXYFromA1(posFstProf);
        int[] coordCellRef = XlsUtils.getXYFromA1(posCellRef);
        
        int val = 0;

        if (offsetType.equals("OFFSET_TYPE_COLONNE") || offsetType.equals("OFFSET_TYPE_LIGNE")){
            int firstX = coordCellFst[0];
            int firstY = coordCellFst[1];
            int refX = coordCellRef[0];
            int refY = coordCellRef[1];
            // The first cell is stepped forward exactly as the profiles were during parsing, and
            // this counts steps until it meets the reference cell.
            for (; val < nbrProf; val++){
                if ((firstX == refX) && (firstY == refY)){
                    return val;
                }
                if (offsetType.equals("OFFSET_TYPE_COLONNE")){
                    firstX += offsetVal;
                } else {
                    firstY += offsetVal;
                }
            }
        } else {
            List<String> nameSheets =  new ArrayList<>(nameSheetToTable.keySet());
            int indexRef = nameSheets.indexOf(tableFirst);
            // In sheet mode, the result is the distance in sheet order from the first profile
            // sheet, divided by offsetVal to give the profile index.
            for (; indexRef < nameSheets.size(); indexRef++){
                String table = nameSheets.get(indexRef);
                if (table.equals(tableRef)){
                    return val / offsetVal;
                }
                val++;
            }
        }
        return -1;
    }
    
    //----------------------------------------------------------------------------------
    // UTILITAIRES LISTE DE FORMATLOGICALS / PROFILES
    //----------------------------------------------------------------------------------

    /**
     * Get the list of all FormatLogical from the document, and return a list of the file lines
     * @param doc the document to get the list of FormatLogical
     * @param nameProfiles name of the profiles
     * @param times the timestep serie 
     * @param flows the flow series
     * @return the map of data to paste in the doc
     */
    public static Map<String, List<String>> createListFormatLogicals(Document doc, List<String> nameProfiles, List<List<String>> times, Map<String, List<List<Double>>> flows){
        Map<String, List<String>> result = new LinkedHashMap<>();
        
        for (int i = 0; i < nameProfiles.size(); i++){
            List<String> profileTime = null;
            String nameProfile = nameProfiles.get(i);
            if (times.size() == 1){
                profileTime = times.get(0);
            } else {
                profileTime = times.get(i);
            }
            List<String> listRslt = new ArrayList<>();
            listRslt.add(ResCvt.getString("GLOBAL_TIME_LIST"));
            //Create First Line data
            for (Object dataFlow : doc.getLogicalManager().collect(89)){
                listRslt.add(String.valueOf(dataFlow));
            }

            //Create data
            for (int j = 0; j < profileTime.size(); j++){
                listRslt.add(String.valueOf(profileTime.get(j)));            
                for (Object dataFlow :doc.getLogicalManager().collect(89)){
                    OLogFlow flow = (OLogFlow) dataFlow;

                    String nameFlow = String.valueOf(flow.getProperty("Name"));

                    if (flows.keySet().contains(nameFlow)){
                        double value = flows.get(flow.getProperty("Name")).get(i).get(j);
                        listRslt.add(String.valueOf(value));
                    } else {
                        // Each row is the time followed by one value per document flow, in the
                        // document's flow order.
                        listRslt.add("0");    
                    }


                }
            }
            result.put(nameProfile, listRslt);
        }
        return result;
    }  
    
    /**
     * Create a list of ForamtLogicals from properties
     * @param doc the doc of the analysis
     * @param values map of profile name to list of data
     * @return the created list of FormatLogicals
     */
    public static List<FormatLogicals> createListFormatLogicals(Document doc, Map<String, List<String>> values){
        List<FormatLogicals> listRslt = new ArrayList<>();
        List<String> profileTime = values.get(ResCvt.getString("GLOBAL_TIME_LIST"));

        //Create data
        for (int j = 0; j < profileTime.size(); j++){
            String time = profileTime.get(j);
            // Time strings holding a minus sign are skipped together with their flow values, which
            // keeps negative time steps out.
            if (!time.contains("-")){
                listRslt.add(new FormatLogicals(profileTime.get(j)));
                for (Object dataFlow : doc.getLogicalManager().collect(89)){
                    OLogFlow flow = (OLogFlow) dataFlow;

                    String nameFlow = String.valueOf(flow.getProperty("Name"));
                    if (values.keySet().contains(nameFlow)){
                        // Values are read by time index j, so each flow list must be aligned with
                        // the time list.
                        String value = values.get(flow.getProperty("Name")).get(j);
                        listRslt.add(new FormatLogicals(value));
                    } else {
                        // Flows in the document that are missing from the import are filled with 0
                        // for each time step.
                        listRslt.add(new FormatLogicals(String.valueOf("0")));    
                    }
                }
            }                
        }    
        return listRslt;
    }  
    
    /**
     * Get the index of the first non negative number of the list
     * @param currentTime the list of times
     * @return the index of the first value >= 0, or the size of the list if none
     */
    private static int idxNegativeNumbers(List<String> currentTime){
        int i = 0;
        for (;i < currentTime.size(); i++){
            // Double.valueOf throws on a non-numeric time, so times must already be numeric
            // strings.
            double value = Double.valueOf(currentTime.get(i));
            if (value >= 0){
                return i;
            }
        }
        // When every time is negative, the list size is returned and the sliced lists are empty.
        return i;
    }
    
    
    //----------------------------------------------------------------------------------
    // UTILITAIRES MANAGE FLOWS
    //----------------------------------------------------------------------------------
    
    /**
     * Check if the flows from the list is already loaded in the doc
     * If not, create the default flows in the doc
     * @param doc the of the analysis
     * @param listNameFlows the list of all flows from the excel table
     */
    public static List<String> checkForFlows(Document doc, List<String> listNameFlows, List<String> unimportedFlows){
        // The list is shared across calls so a flow the user declined is not offered again for
        // later profiles.
        if (unimportedFlows == null) unimportedFlows = new ArrayList<>();
        Set<OLogFlow> flowsGRIF = doc.getLogicalManager().collect(89);
        Set<String> flowNamesGRIF = flowsGRIF.stream().map(e -> String.valueOf(e.getProperty("Name"))).collect(Collectors.toSet());
        
        for (String flowImported : listNameFlows){
            if (!flowNamesGRIF.contains(flowImported) && !unimportedFlows.contains(flowImported)){
                OCmdEditFlow cmd = new OCmdEditFlow(doc);
                cmd.setDefaultName(flowImported);
                cmd.firstdo();
                // A created flow with no document means the dialog was cancelled. Its name is
                // recorded as not imported.
                if (cmd.getCreatedLog().getDoc() == null) {//cancel
                    unimportedFlows.add(String.valueOf(cmd.getCreatedLog().getProperty("Name")));
                } 
                else {
                    // Both the creation and the update of the flow users are pushed as separate
                    // undo steps.
                    doc.addCommandUndo(cmd);

                    OCmdUpdateFlowUsers cmdUpdate = new OCmdUpdateFlowUsers(doc);
                    cmdUpdate.firstdo();
                    doc.addCommandUndo(cmdUpdate);
                }
            }
        }
        return unimportedFlows;
    }
    
    /**
     * Check if the flow from the selected profiles are all already loaded in the doc. If not, generate the flow
     * according to what the user wants
     * @param doc the doc of the analysis
     * @param profilesToImport the list of profiles to import
     */
    public static List<String> checkForFlowsProfiles(Document doc, List<Profile> profilesToImport){
        List<String> unimportedFlows = new ArrayList<>();
        for (Profile prof : profilesToImport){
            List<String> listFlows = prof.getListNameFlows();
            checkForFlows(doc, listFlows, unimportedFlows);
        }
        return unimportedFlows;
    }
}
