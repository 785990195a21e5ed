/*
 * Formats log lines from the configuration loaded by LoadXFLogConfigFile and routes them to files
 * and the console. Each public level method passes a level name and an output type to output.
 * output reads the caller's stack frame, fills placeholders in xflog-output-format, resolves the
 * optional <...> blocks, and appends a formatted stack trace when a throwable is given. It then
 * appends the text to two log files and prints it, so load or useDefaultConfig must have run
 * first.
 */
package com.quasaria.xflog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

public class XFLog{
    /**
     * Index 3 skips the frames of getStackTrace, output and the public level method, landing on
     * the code that called info, warn and the rest; adding another call layer would shift it.
     */
    private static int callerStackIndex = 3;

    private XFLog(){}

    /**
     * Same layout as the loader's timestamp but with colons: hour 9, minute 5 and second 30 give
     * "9:5:30::" followed by epoch milliseconds.
     */
    private static String getTime(){
        StringBuilder stringBuilder =  new StringBuilder();
        Date date =  new Date();
        stringBuilder.append(date.getYear()+1900).append("-");
        stringBuilder.append(date.getMonth()+1).append("-");
        stringBuilder.append(date.getDate()).append(" ");
        stringBuilder.append(date.getHours()).append(":");
        stringBuilder.append(date.getMinutes()).append(":");
        stringBuilder.append(date.getSeconds()).append("::");
        stringBuilder.append(date.getTime());
        return stringBuilder.toString();
    }

    private static void output(String type,Object message,Throwable throwable,String outputType){
        Map<String, String> configList = LoadXFLogConfigFile.getConfigList();
        String allClass = Thread.currentThread().getStackTrace()[callerStackIndex].getClassName() + "."+
                Thread.currentThread().getStackTrace()[callerStackIndex].getMethodName() + ":"+
                Thread.currentThread().getStackTrace()[callerStackIndex].getLineNumber();
        String output = configList.get("xflog-output-format");
        // $TYPE$ becomes the output type before the blocks are parsed, so each block's left side
        // is already LOG_OUTPUT or STDOUT when compared; threads not named main get " thread"
        // appended.
        output=output.replace("$CODE_TIME$",getTime())
                .replace("$CURRENT_THREAD_NAME$",
                        Thread.currentThread().getName().equals("main")? Thread.currentThread().getName():Thread.currentThread().getName()+" thread")
                .replace("$FORMAT$",type)
                .replace("$TYPE$",outputType);
        //处理可选择性输出字符串的语句
        //记录起始点
        int startIndex = -1;
        //寻找可选择输出字符串的语句起始点
        for (int i = 0; i < output.length(); i++) {
            char c = output.charAt(i);
            if (c=='<'){
                startIndex = i;
                break;
            }
        }
        int endIndex = -1;
        //寻找可选择输出字符串的结束点
        for (int i = 0; i < output.length(); i++) {
            char c = output.charAt(i);
            if (c=='>'){
                endIndex = i+1;
            }
        }
        //开始处理语句
        if (startIndex!=-1&&endIndex!=-1){
            // The region runs from the first '<' to just past the last '>', is cut out, and its
            // chosen text is later inserted where that '<' stood; when either sign is missing the
            // line is left as it is.
            String where = output.substring(startIndex,endIndex);
            //output为非选择输出字符串
            output = output.replace(where,"");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(output);
            String result = "";
            ArrayList<String> codeBlock = new ArrayList<>();
            ArrayList<Integer> temp_left = new ArrayList<>();
            ArrayList<Integer> temp_right = new ArrayList<>();
            for (int i = 0; i < where.length(); i++) {
                char c = where.charAt(i);
                if(c=='<'){
                    temp_left.add(i);
                }
                if (c=='>'){
                    temp_right.add(i);
                }
            }
            // The i-th '<' pairs with the i-th '>', so blocks cannot nest; if the counts differ no
            // block is kept and the region simply vanishes.
            if (temp_right.size()==temp_left.size()){
                for (int i = 0; i < temp_left.size(); i++) {
                    int start = temp_left.get(i)+1;
                    int end = temp_right.get(i);
                    codeBlock.add(where.substring(start, end));
                }
            }
            // Each block reads A|B?text, split at its last '|' and last '?', and text is kept only
            // when A equals B. With type LOG_OUTPUT and the default format, "LOG_OUTPUT|STDOUT?
            // [STDOUT]: ..." is dropped and "LOG_OUTPUT|LOG_OUTPUT?: $CONTENT$" adds ":
            // $CONTENT$".
            for (int i = 0; i < codeBlock.size(); i++) {
                String command = codeBlock.get(i);
                int pos = -1;
                int questionMarkPos = -1;
                for (int i1 = 0; i1 < command.length(); i1++) {
                    char c = command.charAt(i1);
                    if (c=='|'){
                        pos = i1;
                    }
                }
                for (int i1 = 0; i1 < command.length(); i1++) {
                    char c = command.charAt(i1);
                    if (c=='?'){
                        questionMarkPos = i1;
                    }
                }
                if (pos==-1||questionMarkPos==-1){
                    continue;
                }
                String leftCommand = command.substring(0,pos);
                String rightCommand = command.substring(pos+1,questionMarkPos);
                String lastCommand = command.substring(questionMarkPos+1,command.length());
                if (leftCommand.equals(rightCommand)){
                    result = result+lastCommand;
                }
            }
            stringBuilder.insert(startIndex,result);
            output = stringBuilder.toString();
        }
        // Filled only after the blocks are chosen, so placeholders inside the chosen text are
        // replaced too; a null message prints as "null".
        output = output.replace("$CLASS_PATH$",allClass).replace("$CONTENT$","" + message);
        //判断是否需要异常类信息
        if (throwable!=null) {
            String exception = LoadXFLogConfigFile.getConfigList().get("xflog-exception-format");
            String throwableString = throwable.toString();
            // Throwable.toString gives the class name, then ": " and the message, so the text
            // before the first ':' is the type; with no message the whole string is used.
            int typeEnd = throwableString.indexOf(":");
            exception = exception.replace("$CURRENT_THREAD_NAME$", Thread.currentThread().getName())
                    .replace("$EXCEPTION_TYPE$", typeEnd == -1 ? throwableString : throwableString.substring(0, typeEnd))
                    .replace("$EXCEPTION_CONTENT%%NEW_LINE$", "" + throwable.getMessage());
            // Each frame repeats the content template on its own line, with $TAB$ turned into a
            // tab.
            String exceptionContentTemp = "\n" + LoadXFLogConfigFile.getConfigList().get("xflog-exception-content-format");
            exceptionContentTemp =exceptionContentTemp.replace("$TAB$","\t");
            String exceptionContent ="";
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                StackTraceElement stackTraceElement = stackTrace[i];
                String allClassName = stackTraceElement.toString();
                // 没有行号时（如 Native Method、Unknown Source）以右括号为结束点
                int fileNameEnd = allClassName.indexOf(":");
                if (fileNameEnd == -1) {
                    fileNameEnd = allClassName.indexOf(")");
                }
                // Text before '(' fills $ALL_CLASS_NAME$ and the file part inside the brackets
                // fills $CLASS_NAME$; here $CURRENT_THREAD_NAME$ and $THREAD_ID$ receive the
                // frame's module name and version, or "?".
                String temp = exceptionContentTemp.replace("$ALL_CLASS_NAME$",allClassName.substring(0,allClassName.indexOf("(")))
                        .replace("$CLASS_NAME$",allClassName.substring(allClassName.indexOf("(")+1,fileNameEnd))
                        .replace("$LINE_NUMBER$","" + stackTraceElement.getLineNumber())
                        .replace("$CURRENT_THREAD_NAME$", stackTraceElement.getModuleName()==null?"?":stackTraceElement.getModuleName())
                        .replace("$THREAD_ID$",stackTraceElement.getModuleVersion()==null?"?" : stackTraceElement.getModuleVersion());
                exceptionContent=exceptionContent+temp;
            }
            exception =exception+exceptionContent;
            // Any throwable sends the line to the error file, the all file and stderr whatever the
            // level; without one only ERROR does, and other levels go to the info file and stdout.
            output = output+"\n"+exception;
            Write.appendWriteFile(LoadXFLogConfigFile.getErrorLoggerPath().getAbsolutePath(),output+"\n");
            Write.appendWriteFile(LoadXFLogConfigFile.getAllLoggerPath().getAbsolutePath(),output+"\n");
            System.err.println(output);
        }else {
            if (type.equals("ERROR")){
                Write.appendWriteFile(LoadXFLogConfigFile.getErrorLoggerPath().getAbsolutePath(),output+"\n");
                Write.appendWriteFile(LoadXFLogConfigFile.getAllLoggerPath().getAbsolutePath(),output+"\n");
                System.err.println(output);
            }else {
                Write.appendWriteFile(LoadXFLogConfigFile.getNormalLoggerPath().getAbsolutePath(),output+"\n");
                Write.appendWriteFile(LoadXFLogConfigFile.getAllLoggerPath().getAbsolutePath(),output+"\n");
                System.out.println(output);
            }
        }
    }

    public static void info(Object message){
        output("INFO",message,null,"LOG_OUTPUT");
    }

    public static void info(Object message, Throwable throwable){
        output("INFO",message, throwable,"LOG_OUTPUT");
    }

    public static void warn(Object message){
        output("WARN",message,null,"LOG_OUTPUT");
    }

    public static void warn(Object message, Throwable throwable){
        output("WARN",message, throwable,"LOG_OUTPUT");
    }

    public static void err(Object message){
        output("ERROR",message,null,"LOG_OUTPUT");
    }

    public static void err(Object message, Throwable throwable){
        output("ERROR",message, throwable,"LOG_OUTPUT");
    }

    public static void debug(Object message){
        output("DEBUG",message,null,"LOG_OUTPUT");
    }

    public static void debug(Object message, Throwable throwable){
        output("DEBUG",message, throwable,"LOG_OUTPUT");
    }

    /**
     * Level INFO with type STDOUT, so the default format keeps the block that adds [STDOUT] and
     * the caller's class path.
     */
    public static void stdout(Object message){
        output("INFO",message,null,"STDOUT");
    }

    public static void stdout(Object message,Throwable throwable){
        output("INFO",message,throwable,"STDOUT");
    }

    /**
     * An interrupt ends the sleep early and is discarded.
     */
    public static void sleep(long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {}
    }

    /**
     * Sleeps a random number of milliseconds, at least from and below to; Random.nextInt throws
     * IllegalArgumentException unless from < to.
     */
    public static void sleep(int from,int to){
        try {
            Thread.sleep(new Random().nextInt(from,to));
        } catch (InterruptedException e) {}
    }
}
