/*
 * Picks a usable class loader and reads a classpath resource fully into a string with the given
 * character encoding.
 */
package ru.ep.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ResourceUtils {

  /**
   * Получить загрузчик классов.
   *
   * @return ClassLoader
   * @throws IllegalStateException IllegalStateException
   */
  public static ClassLoader getClassLoader()
          throws IllegalStateException {
    // Falls back from the thread context loader to this class's own loader, then to the system
    // loader.
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    if (classLoader == null) {
      classLoader = ResourceUtils.class.getClassLoader();
    }
    if (classLoader == null) {
      classLoader = ClassLoader.getSystemClassLoader();
    }
    if (classLoader == null) {
      throw new IllegalStateException("Can't find class loader");
    }
    return classLoader;
  }

  /**
   * Загрузить данные из ресурса в строку.
   *
   * @param resource resource
   * @param encoding encoding
   * @return String
   */
  public static String loadResource(String resource, String encoding) {
    StringBuilder text = new StringBuilder();
    // A missing resource gives a null stream, which fails in the reader constructor. That failure
    // and any read error are rethrown as IllegalStateException naming the resource.
    try (InputStream inputStream =
           getClassLoader().getResourceAsStream(resource);
         Reader reader = new InputStreamReader(inputStream, encoding)) {
      int charNumber;
      char[] buffer = new char[1024];
      // Reads in 1024-character chunks until read signals end of stream with -1.
      while ((charNumber = reader.read(buffer)) > 0) {
        text.append(buffer, 0, charNumber);
      }
      return text.toString();
    } catch (Exception e) {
      throw new IllegalStateException("Error while reading resource " + resource, e);
    }
  }

}
