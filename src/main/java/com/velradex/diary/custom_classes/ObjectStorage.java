/*
 * Reads and writes a single object at a file path using Java serialization. Try-with-resources
 * closes both streams even when reading or writing throws.
 */
package com.velradex.diary.custom_classes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {
    public static Object loadObject(String path) throws IOException, ClassNotFoundException
    {
        try (FileInputStream fileIn = new FileInputStream(path);
             ObjectInputStream objectInput = new ObjectInputStream(fileIn)) {
            return objectInput.readObject();
        }
    }

    /**
     * FileOutputStream truncates any existing file at path, so the new object replaces the file's
     * previous content.
     */
    public static void saveObject(String path, Object objectToSave) throws IOException
    {
        try (FileOutputStream fileOut = new FileOutputStream(path);
             ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
            objectOut.writeObject(objectToSave);
        }
    }
}
