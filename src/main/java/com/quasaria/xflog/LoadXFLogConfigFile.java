/*
 * Parses a semicolon-separated list of key=value pairs into a shared static map and derives from
 * it the three log file paths that XFLog writes to. Both load and useDefaultConfig run startRead,
 * which creates the log directories, rebuilds the map and then sets the paths. XFLog reads that
 * map and those paths, so one of the two must run before any logging, and each later load replaces
 * the previous state.
 */
package com.quasaria.xflog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoadXFLogConfigFile{
    /**
     * Cleared and refilled by every startRead and returned as is by getConfigList, so XFLog always
     * sees the latest load.
     */
    private static Map<String,String> configList = new HashMap<>();
    private static String defaultConfigString;
    /**
     * These three are set only by initFile and stay null until a configuration has been loaded.
     */
    private static File normalLoggerPath =null;
    private static File errorLoggerPath =null;
    private static File allLoggerPath =null;
    // 这个字段的作用是提供一个统一且标准的属性名称集合
    // 用户可以基于它进行编写配置文件属性
    private static String[] keyword ={
            "xflog-filename-info",
            "xflog-filename-error",
            "xflog-output-format",
            "xflog-exception-format",
            "xflog-exception-content-format"
    };

    private LoadXFLogConfigFile(){}

    /**
     * Builds year-month-day hour-minute-second--epochMillis with unpadded fields, so nine o'clock
     * gives 9, not 09; hyphens stand where XFLog's timestamp uses colons.
     */
    private static String getTime(){
        StringBuilder stringBuilder =  new StringBuilder();
        Date date =  new Date();
        stringBuilder.append(date.getYear()+1900).append("-");
        stringBuilder.append(date.getMonth()+1).append("-");
        stringBuilder.append(date.getDate()).append(" ");
        stringBuilder.append(date.getHours()).append("-");
        stringBuilder.append(date.getMinutes()).append("-");
        stringBuilder.append(date.getSeconds()).append("--");
        stringBuilder.append(date.getTime());
        return stringBuilder.toString();
    }

    /**
     * mkdirs also creates the parent log folder, and its result is ignored.
     */
    public static void init(){
        File logRootDir_normal = new File("log/info_log");
        File logRootDir_error = new File("log/err_log");
        File logRootDir_all = new File("log/all_log");
        if (!logRootDir_normal.exists()){
            logRootDir_normal.mkdirs();
        }
        if (!logRootDir_error.exists()){
            logRootDir_error.mkdirs();
        }
        if (!logRootDir_all.exists()){
            logRootDir_all.mkdirs();
        }
    }

    private static void initFile(){
        // Both filename keys must be present after parsing, since get would return null; each
        // getTime call takes its own reading, so the three names can differ by milliseconds.
        String xflog_filename_info = configList.get("xflog-filename-info").replace("$FILE_TIME$",getTime());
        String xflog_filename_error = configList.get("xflog-filename-error").replace("$FILE_TIME$",getTime());
        normalLoggerPath = new File("log/info_log/"+xflog_filename_info);
        errorLoggerPath = new File("log/err_log/"+xflog_filename_error);
        // This name comes from no setting: it is always the timestamp plus .log.
        allLoggerPath = new File("log/all_log/"+getTime()+".log");
    }

    public static void load(String configString){
        startRead(configString);
    }

    public static void useDefaultConfig() {
        // Line breaks are stripped before parsing, so values may start on the next line, as the
        // two exception formats do.
        defaultConfigString = """
                xflog-filename-info=info_$FILE_TIME$.log;
                xflog-filename-error=error_$FILE_TIME$.log;
                xflog-output-format=[$CODE_TIME$] [$CURRENT_THREAD_NAME$/$FORMAT$]<$TYPE$|STDOUT? [STDOUT]: [$CLASS_PATH$]: $CONTENT$><$TYPE$|LOG_OUTPUT?: $CONTENT$>;
                xflog-exception-format=
                Exception in thread "$CURRENT_THREAD_NAME$" $EXCEPTION_TYPE$: $EXCEPTION_CONTENT%%NEW_LINE$;
                xflog-exception-content-format=
                $TAB$at $ALL_CLASS_NAME$($CLASS_NAME$:$LINE_NUMBER$) ~[$CURRENT_THREAD_NAME$:$THREAD_ID$];""";
        startRead(defaultConfigString);
    }

    public static void printDefaultConfigString(){
        System.err.println(defaultConfigString);
    }

    public static String getDefaultConfigString() {
        return defaultConfigString;
    }

    private static void startRead(String configString){
        // 初始化文件夹
        init();
        //清空内容
        configList.clear();
        //剔除换行符
        configString = configString.replace("\n","").replace("\r","");
        //获取每段字符串串首串尾的指针
        int startIndex = 0;
        // endIndex marks the last ';' seen; count only shows whether any ';' has been found yet.
        int endIndex = 0;
        //小段字符串个数
        int count = 0;
        //存储小段字符串
        ArrayList<String> temp = new ArrayList<>();
        for (int i = 0; i < configString.length(); i++) {
            char c = configString.charAt(i);
            if (c == ';'){
                endIndex = i;
                String result = configString.substring(startIndex, endIndex);
                temp.add(result);
                count++;
            }
            // Each segment starts just past the previous ';', and text after the final ';' is
            // never added, so for "a=1;b=2" only "a=1" is kept.
            if (count!=0){
                startIndex =endIndex+1;
            }
        }
        for (int i = 0; i < temp.size(); i++) {
            String segment =temp.get(i);
            int pos = -1;
            int equalsCount = 0;
            for (int i1 = 0; i1 < segment.length(); i1++) {
                char c = segment.charAt(i1);
                if (c=='='){
                    pos =i1;
                    equalsCount++;
                }
            }
            // Only segments with exactly one '=' are stored, so "k=v=w" and "k" are dropped; keys
            // and values are not trimmed, and a repeated key keeps its last value.
            if (pos!=-1&&equalsCount==1) {
                String key = segment.substring(0, pos);
                String value = segment.substring(pos + 1, segment.length());
                configList.put(key, value);
            }
        }
        // Paths are rebuilt on every load, giving freshly timestamped file names each time.
        initFile();
    }

    public static Map<String, String> getConfigList() {
        return configList;
    }

    public static String[] getKeyword() {
        return keyword;
    }

    public static File getNormalLoggerPath() {
        return normalLoggerPath;
    }

    public static File getErrorLoggerPath() {
        return errorLoggerPath;
    }

    public static File getAllLoggerPath() {
        return allLoggerPath;
    }
}
