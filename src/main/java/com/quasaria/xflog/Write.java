/*
 * Appends a string to a file as UTF-8, through one static helper.
 */
package com.quasaria.xflog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Write{
    private Write(){}

    public static void appendWriteFile(String path,String content){
        // Append mode keeps existing content; try-with-resources closes the writer even when
        // writing fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path,true), StandardCharsets.UTF_8)){
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
