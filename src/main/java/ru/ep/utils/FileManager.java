/*
 * Static helpers for files, archives, external processes, Oracle BLOB columns and mail. Process
 * launching goes through one runCmd core that starts Runtime.exec and hands stdout and stderr to
 * StreamExtracter threads. The host-shell variants prepend the prefix chosen once in the static
 * initializer. Stream, zip and BLOB methods do their byte copying through copyStream with its
 * fixed buffer, and the archive extractors check entry paths with checkInsideDir before writing.
 * The class holds only static state: the shell prefix, the logger and the temp folder, all set
 * when the class loads.
 */
package ru.ep.utils;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import oracle.jdbc.OracleConnection;
import oracle.sql.BLOB;
import oracle.sql.ROWID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManager {
	/**
	 * Charset name applied to mail subjects and bodies in both sendMail methods.
	 */
	private static final String ENCODING = "koi8-r";
	/**
	 * Chunk size for copyStream, stream2hex and file2Text; each read moves at most this many bytes
	 * or chars.
	 */
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Folder name that getDefaultTempFolder places under the working directory.
	 */
	private static final String TEMP_FOLDER_NAME = "TEMP";
	
	/**
	 * Shell prefix tokens prepended by both runHostCmd methods. It stays null on non-Windows
	 * systems, and then those methods return false without running anything.
	 */
	private static String[] osCmd = null;
	private static Logger logger = LoggerFactory.getLogger(FileManager.class);
	/**
	 * Set once in the static initializer and returned as is by getSystemTempFolder.
	 */
	private static File systemTempFolder;
	
	static {
		// The OS name is lower-cased so the substring checks below ignore case. Names containing
		// "95", "98" or "me" get the command.com /c start prefix; other Windows names get cmd.exe
		// /c.
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("windows") > -1) {
			ArrayList<String> tmp = new ArrayList<String>();
			if ((OS.indexOf("95") <= -1) && (OS.indexOf("98") <= -1) && (OS.indexOf("me") <= -1)) {
				tmp.add("cmd.exe");
				tmp.add("/c");
			}
			else {
				tmp.add("command.com");
				tmp.add("/c");
				tmp.add("start");
			}
			osCmd = tmp.toArray(new String[0]);
		}
		else {
			logger.info("Не возможно определить тип операционной системы ");
		}
		try {
			// Creating and then deleting a real temp file finds the JVM's temp directory by the
			// same rules createTempFile uses. The nanoTime suffix keeps repeated runs from reusing
			// one name.
			File tempFile = File.createTempFile("atoll", Long.toString(System.nanoTime()));
			systemTempFolder = tempFile.getParentFile();
			tempFile.delete();
		} catch (Exception e) {
			// Falls back to the relative ./TEMP folder when no temp file can be created; that
			// folder is not created here.
			systemTempFolder = getDefaultTempFolder();
			logger.error("Can't define temp folder", e);
		}
		logger.info("System temp folder " + systemTempFolder.getAbsolutePath());
	}

	/**
	 * Builds prefix_timestamp_suffix.ext, dropping each null part together with its separator and
	 * defaulting the extension to tmp. For prefix "a", suffix "b" and a null ext the result is
	 * a_<yyyyMMdd_HHmmssSSS>_b.tmp. Two calls in the same millisecond with the same parts give the
	 * same name.
	 */
	public static String getTempFileName(String prefix, String suffix, String ext) {
		// A formatter is built per call because SimpleDateFormat keeps mutable state and this
		// static method may be called from several threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		
		return 
				((prefix != null) ? prefix + "_" : "")
				+ format.format(Calendar.getInstance().getTime())
				+ ((suffix != null) ? "_" + suffix : "")
				+ ((ext != null) ? "." + ext : ".tmp");
	}

	/**
	 * Same layout as getTempFileName, with the value of RandomGUID.newValue() in place of the
	 * timestamp, so the name does not depend on the clock.
	 */
	public static String getUniqueFileName(String prefix, String suffix, String ext) {
		return 
				((prefix != null) ? prefix + "_" : "")
				+ RandomGUID.newValue() 
				+ ((suffix != null) ? "_" + suffix : "")
				+ ((ext != null) ? "." + ext : ".tmp");
	}

	/**
	 * Resolved against the process working directory, so the actual location depends on where the
	 * JVM was started.
	 */
	public static File getDefaultTempFolder() {
		return new File("." + File.separator + TEMP_FOLDER_NAME);
	}

	public static File getSystemTempFolder() throws IOException {
		return systemTempFolder;
	}

	/**
	 * The prefix tokens and cmd are joined with single spaces into one string. runCmd then passes
	 * that string to exec as a single-element array. Without a prefix this returns false at once.
	 */
	public static boolean runHostCmd(String cmd, boolean doWait) {
		String[] hostCmd = getRunHostCmd();
		if (hostCmd != null) {
			StringBuffer startCommand = new StringBuffer();
			for (int i = 0; i < hostCmd.length; i++) {
				startCommand.append(hostCmd[i]);
				startCommand.append(" ");
			}
			startCommand.append(cmd);
			// строка команды открытия файла/приложения и т.д.
			return runCmd(startCommand.toString(), doWait);
		}
		return false;
	}
	
	private static String[] getRunHostCmd() {
		return osCmd;
	}

	/**
	 * Copies the prefix tokens first and then cmds into one array, keeping each caller argument a
	 * separate element. For example, prefix {cmd.exe, /c} and cmds {dir} give {cmd.exe, /c, dir}.
	 */
	public static boolean runHostCmd(String[] cmds, boolean doWait) {
		String[] hostCmd = getRunHostCmd();
		if (hostCmd != null) {
			String[] cmd = new String[hostCmd.length + cmds.length];
			System.arraycopy(hostCmd, 0, cmd, 0, hostCmd.length);
			// массив команды открытия файла/приложения и т.д.
			System.arraycopy(cmds, 0, cmd, hostCmd.length, cmds.length);
			return runCmd(cmd, doWait);
		}
		return false;
	}

	public static boolean runCmd(String cmd, boolean doWait) {
		return runCmd(new String[] { cmd }, doWait);
	}

	/**
	 * The file name is wrapped in two double-quote characters on each side and passed as one
	 * argument after the shell prefix. Where no prefix is set, this returns false.
	 */
	public static boolean openFile(String fileName, boolean doWait) {
		return runHostCmd(new String[] { "\"\"" + fileName + "\"\"" }, doWait);
	}

	/**
	 * Process output and errors are copied to the JVM's own System.out and System.err.
	 */
	public static boolean runCmd(String cmds[], boolean doWait) {
		return runCmd(cmds, doWait, System.out, System.err);
	}
	
	/**
	 * Запуск команды на сервере, с дальнейшим ожиданием завершения выпонения
	 * 
	 * @param cmds - процесс, который будет выполнен
	 * @param doWait - ждать или нет завершение процесса
	 * @param outputLog - вывод процесса на консоль
	 * @param errorLog - вывод ошибок на консоль
	 * @param workingDir - рабочий каталог процесса
	 * @return
	 */
	public static boolean runCmd(String cmds[], boolean doWait, OutputStream outputLog, OutputStream errorLog, File workingDir) {
		try {
			// A null environment makes the child inherit this process's environment, and a null
			// workingDir makes it start in the JVM's working directory.
			Process ps = Runtime.getRuntime().exec(cmds, null, workingDir);
			// Each non-null log gets a thread draining the matching process stream; with a null
			// log this method never reads that stream.
			if (errorLog != null) {
				StreamExtracter errorStreamExtracter = new StreamExtracter(ps.getErrorStream(), errorLog);
				errorStreamExtracter.start();
			}
			if (outputLog != null) {
				StreamExtracter outputExtracter = new StreamExtracter(ps.getInputStream(), outputLog);
				outputExtracter.start();
			}
			logger.info("RUN CMD.EXE...");
			for (String s: cmds) {
				logger.info(s + " ");
			}
			// Without waiting, the result is true as soon as the process has started, whatever it
			// later exits with.
			if (!doWait) {
				return true;
			}
			ps.waitFor();
			// Only exit code 0 counts as success.
			return ps.exitValue() == 0;
		} catch (IOException ex) {
			logger.info("Ошибка запуска", ex);
			return false;
		} catch (InterruptedException ex) {
			logger.info("Ошибка запуска", ex);
			return false;
		} catch (Exception ex) {
			logger.info("Ошибка запуска", ex);
			return false;
		}

	}

	/**
	 * Запуск утилиты с таймаутом
	 * 
	 * @param cmds данные запускаемой утилиты
	 * @param timeout таймаут
	 * @param outputLog
	 * @param errorLog
	 */
	public static boolean runCmdWithTimeout(String cmds[], Long timeout, OutputStream outputLog, OutputStream errorLog) {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		// Polling delays grow from 50 ms to 1000 ms and then stay at 1000 ms, because waitIndex
		// stops at the last element. The running totals are 50, 150, 400, 650, 1150, 1650, 2150,
		// 2650 and 3650 ms, then 1000 more per poll.
		long[] waitIntervals = new long[] { 50L, 100L, 250L, 250L, 500L, 500L, 500L, 500L, 1000L };
		int waitIndex = 0;
		long totalWait = 0;
		try {
			process = runtime.exec(cmds);
			if (errorLog != null) {
				StreamExtracter errorStreamExtracter = new StreamExtracter(process.getErrorStream(), errorLog);
				errorStreamExtracter.start();
			}
			if (outputLog != null) {
				StreamExtracter outputExtracter = new StreamExtracter(process.getInputStream(), outputLog);
				outputExtracter.start();
			}
			// timeout is unboxed here, so it must be non-null. Zero or a negative value means
			// waiting without limit, and then true is returned whatever the exit code.
			if (timeout <= 0) {
				process.waitFor();
				process.exitValue();
				return true;
			}
			boolean done = false;
			while (!done) {
				Thread.sleep(waitIntervals[waitIndex]);
				totalWait += waitIntervals[waitIndex];
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running; that exception is how each poll tests for completion.
					process.exitValue();
					done = true;
				} catch (IllegalThreadStateException ex) {
					// The limit is checked only after a sleep, so the process can outrun it by up
					// to one interval. With timeout 1000, the poll at 650 ms still finds it
					// running, the next sleep reaches 1150 ms, and the process is destroyed there.
					if (totalWait > timeout) {
						process.destroy();
						logger.info("Вышло время ожидания конвертации", ex);
						return false;
					} else if (waitIndex + 1 < waitIntervals.length) {
						waitIndex++;
					}
				}
			}
			// A finished process gives true regardless of its exit code.
			return true;
		} catch (IOException ex) {
			logger.info("IOException", ex);
			return false;
		} catch (InterruptedException ex) {
			// process is set here, because interruption can only come from the sleep or waitFor
			// calls made after exec succeeded.
			process.destroy();
			logger.info("InterruptedException", ex);
			return false;
		}

	}

	/**
	 * Launches the command the same way as runCmd, but reports the outcome as a Throwable. It
	 * returns null when not waiting or when the process exits with 0, and an Exception naming the
	 * exit code otherwise. When launching or waiting fails, it returns the caught exception
	 * itself.
	 */
	public static Throwable runCmdWithException(String cmds[], boolean doWait, OutputStream outputLog, OutputStream errorLog,
			File workingDir) {
		try {
			Process ps = Runtime.getRuntime().exec(cmds, null, workingDir);
			if (errorLog != null) {
				StreamExtracter errorStreamExtracter = new StreamExtracter(ps.getErrorStream(), errorLog);
				errorStreamExtracter.start();
			}
			if (outputLog != null) {
				StreamExtracter outputExtracter = new StreamExtracter(ps.getInputStream(), outputLog);
				outputExtracter.start();
			}
			logger.info("RUN CMD.EXE...");
			for (String s: cmds) {
				logger.info(s + " ");
			}
			Exception result = null;
			if (!doWait) {
				return result;
			}
			ps.waitFor();
			if (ps.exitValue() != 0) {
				result = new Exception("Ошибка запуска. Процесс завершился с кодом = " + ps.exitValue());
			}
				
			return result;
		} catch (IOException ex) {
			logger.info("Ошибка запуска", ex);
			return ex;
		} catch (InterruptedException ex) {
			logger.info("Ошибка запуска", ex);
			return ex;
		} catch (Exception ex) {
			logger.info("Ошибка запуска", ex);
			return ex;
		}

	}

	public static boolean runCmd(String cmds[], boolean doWait, OutputStream outputLog, OutputStream errorLog) {
		return runCmd(cmds, doWait, outputLog, errorLog, null);
	}

	/**
	 * The whole cmd string becomes one exec argument, so it is not split on spaces.
	 */
	public static boolean runCmd(String cmd, boolean doWait, OutputStream outputLog, OutputStream errorLog) {
		return runCmd(new String[] { cmd }, doWait, outputLog, errorLog);
	}

	/**
	 * Extracted files are kept after the JVM exits.
	 */
	public static ArrayList<String> unzipFile(String inputFileName, String outputDirName) throws IOException {
		return unzipFile(inputFileName, outputDirName, false);
	}
	
	/**
	 * Walks the RAR headers in order and writes each file entry under outputDirName, creating
	 * parent folders as needed. Directory entries write nothing; their folders appear when a file
	 * inside them needs them. RarException is rethrown as RuntimeException, while I/O errors
	 * propagate as IOException.
	 */
	public static void unrarFile(String inputFileName, String outputDirName) throws IOException {
		try {
			Archive arch = new Archive(new File(inputFileName));
			FileHeader fileHeader = null;
			File destDir = new File(outputDirName);
			while ((fileHeader = arch.nextFileHeader()) != null) {
				// getFileNameW is used unless it is empty, in which case getFileNameString
				// supplies the name.
				String name = fileHeader.getFileNameW().equals("") ? fileHeader.getFileNameString() : fileHeader.getFileNameW();
				// Backslashes become forward slashes so that nested names form subfolders on both
				// Windows and Unix-like systems.
				name = name.replace('\\', '/'); 
				// Throws IOException before anything is written when the resolved path leaves
				// destDir.
				File destinationFile = checkInsideDir(destDir, new File(destDir, name));
				if (!fileHeader.isDirectory()) {
					if (destinationFile.getParentFile() != null) {
						destinationFile.getParentFile().mkdirs();
					}
					OutputStream out = new BufferedOutputStream(new FileOutputStream(destinationFile));
					arch.extractFile(fileHeader, out);
					out.flush();
					out.close();
				}
				
			}
			arch.close();
		} catch (RarException e) {
			throw new RuntimeException("Ошибка распаковки файла", e);
		}
	}
	
	
	/**
	 * Помещает содержимое zip-файла в outputDirName
	 * 
	 * @param inputFileName
	 * @param outputDirName
	 * @return
	 * @throws java.io.IOException
	 */
	public static ArrayList<String> unzipFile(String inputFileName, String outputDirName, boolean isDeleteContentsOnExit) throws IOException {
		// The output directory must already exist. Otherwise the RuntimeException below is logged
		// and rethrown by the generic catch. Every entry path, folders included, is added to the
		// result in archive order. For example, entry sub/a.txt under out is recorded as out +
		// separator + sub/a.txt.
		ArrayList<String> listNameFiles = new ArrayList<String>();
		try {
			File outDir = new File(outputDirName);
			if (!outDir.isDirectory()) {
				throw new RuntimeException(outputDirName + " не является каталогом!");
			}
			FileInputStream fin = new FileInputStream(inputFileName);
			BufferedInputStream bfin = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bfin);
			File file = null;
			String filename = null;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				filename = outDir.getPath() + File.separator + entry.getName();
				// Called only for its exception; the unresolved filename is what gets recorded and
				// written.
				checkInsideDir(outDir, new File(filename));
				listNameFiles.add(filename);
				if (entry.isDirectory()) {
					file = new File(filename);
					file.mkdirs();
					
					// deleteOnExit removes paths in reverse order of registration. Entries
					// registered after their folder are therefore removed before it, so the folder
					// can be deleted once it is empty.
					if (isDeleteContentsOnExit) {
						file.deleteOnExit();
					}
				} else {
					file = new File(filename);
					// Parent folders are created for files too, because an archive need not list a
					// folder entry before the files inside it.
					file.getParentFile().mkdirs();
					if (isDeleteContentsOnExit) {
						file.deleteOnExit();
					}
					FileOutputStream fout = new FileOutputStream(file);
					BufferedOutputStream bfout = new BufferedOutputStream(fout);
					// зальем данные в файл
					copyStream(zin, bfout);
					// Closing only the file stream leaves zin open for the next entry.
					bfout.close();
				}
			}
			zin.close();
			fin.close();
		} catch (IOException ex) {
			logger.error("[FileManager.unzipFile]", ex);
			// The new IOException carries only the message, so the original stack trace survives
			// only in the log.
			throw new IOException(ex.getMessage());
		} catch (Exception ex) {
			logger.error("[FileManager.unzipFile]", ex);
			throw ex;
		}
		return listNameFiles;
	}
	
	/**
	 * Creates or overwrites zipFile. A single file becomes one entry named relative to its parent
	 * folder. For a folder, each child is added at the top level of the archive, so the folder's
	 * own name does not appear.
	 */
	public static void doZip(File dirOrFile, File zipFile) throws FileNotFoundException, IOException {
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));) {
			if (dirOrFile.isFile()) {
				// The prefix is the parent path plus one more character. Only its length is used:
				// it is cut from the front of each absolute path to form the entry name.
				String removePrefix = dirOrFile.getAbsoluteFile().getParent() + File.pathSeparator;
				doZip(dirOrFile, zipOutputStream, removePrefix);
			} else {
				String removePrefix = dirOrFile.getAbsolutePath() + File.pathSeparator;
				for (File file: dirOrFile.listFiles()) {
					doZip(file, zipOutputStream, removePrefix);
				}
			}
		}
	}
	
	/**
	 * Entry names are relative to the file's parent folder, so a folder argument keeps its own
	 * name as the top entry.
	 */
	public static void doZip(File file, ZipOutputStream zout) throws IOException, FileNotFoundException {
		String removePrefix = file.getAbsoluteFile().getParent() + File.pathSeparator;
		doZip(file, zout, removePrefix);
	}
	
	/**
	 * Recurses depth-first. A file becomes one entry holding its bytes; a folder becomes an entry
	 * ending in / followed by entries for everything beneath it. Only the length of removingPrefix
	 * is used, so it must match the start of every visited absolute path.
	 */
	public static void doZip(File file, ZipOutputStream zout, String removingPrefix) throws IOException, FileNotFoundException {
		if (!file.isDirectory()) {
			FileInputStream fin = new FileInputStream(file);
			String zipEntryName = file.getAbsolutePath().substring(removingPrefix.length());
			// Проверим, чтобы не было проблем с кириллицей.
			String utf8Name = new String(zipEntryName.getBytes("UTF-8"), "UTF-8");
			ZipEntry ze = new ZipEntry(utf8Name);
			zout.putNextEntry(ze);
			BufferedInputStream bfin = new BufferedInputStream(fin);
			copyStream(bfin, zout);
			zout.closeEntry();
			fin.close();
		} else {
			String zipEntryName = file.getAbsolutePath().substring(removingPrefix.length());
			// Проверим, чтобы не было проблем с кириллицей.
			String utf8Name = new String(zipEntryName.getBytes("UTF-8"), "UTF-8");
			// The trailing slash is what marks a folder entry in a zip archive.
			ZipEntry ze = new ZipEntry(utf8Name + "/");
			zout.putNextEntry(ze);
			File[] list = file.listFiles();
			// An unreadable folder gives a null listing, reported as IllegalArgumentException
			// after the folder entry has already been written.
			if (list == null) {
				throw new IllegalArgumentException("Invalid location " + file);
			}
			for (int i = 0; i < list.length; i++) {
				doZip(list[i], zout, removingPrefix);
			}
			// putNextEntry for the first child already closes the folder entry, so this call only
			// has an open entry to close when the folder has no children.
			zout.closeEntry();
		}
	}

	/**
	 * Returns the text after the last dot; a name without a dot comes back whole. For example,
	 * "a.tar.gz" gives "gz" and "README" gives "README".
	 */
	public static String getFileExtension(String fileName) {
		int lastDot = fileName.lastIndexOf('.');
		return fileName.substring(lastDot + 1, fileName.length());
	}
	
	/**
	 * Returns {base, extension}. A dot at index 0 does not count as a separator, so ".profile"
	 * gives {".profile", ""}, while "r.v2.pdf" gives {"r.v2", "pdf"}.
	 */
	public static String[] splitFileName(String fileName) {
		String[] parts = new String[2];
		int lastDot = fileName.lastIndexOf('.');
		if (lastDot > 0) {
			parts[0] = fileName.substring(0, lastDot);
			parts[1] = fileName.substring(lastDot + 1, fileName.length());
		} else {
			parts[0] = fileName;
			parts[1] = "";
		}
		return parts;
	}
	
	//удаляет расширение из имени файла example: input "files/test.txt" - output "files/test"
	public static String getFileNameWithoutExtension(String fileName) {
		// As in splitFileName, a leading dot is kept. Surrounding whitespace is trimmed after the
		// cut.
		int lastDot = fileName.lastIndexOf('.');
		if(lastDot > 0) 
			fileName = fileName.substring(0, lastDot);

		fileName = fileName.trim();
		return fileName;
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}
	
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		copyStream(in, out, null);
	}

	/**
	 * Reads until end of stream and passes each chunk's byte count to the listener when one is
	 * given, then flushes out. Neither stream is closed, so the caller keeps ownership of both.
	 */
	public static void copyStream(InputStream in, OutputStream out, TransmittedDataStateListener dataStateListener) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int nread = -1;
		while ((nread = in.read(buffer)) != -1) {
			out.write(buffer, 0, nread);
			if (dataStateListener != null) {
				dataStateListener.monitoringTransmittedData(nread);
			}
		}
		out.flush();
	}
	
	/**
	 * The flush inside copyStream pushes buffered bytes out before try-with-resources closes the
	 * file streams. Any failure, including a missing source, surfaces as RuntimeException.
	 */
	public static void copyFile(String in, String out) {
		try (FileInputStream fis  = new FileInputStream(in);
    		FileOutputStream fos = new FileOutputStream(out)) {
    		BufferedInputStream bfis = new BufferedInputStream(fis);
    		BufferedOutputStream bfos = new BufferedOutputStream(fos);
    		copyStream(bfis,bfos);
    	} catch(Exception err){
    		throw new RuntimeException("Ошибка copyFile",err);
    	}		
	}
	
	/**
	 * Recursively mirrors a folder, or copies a single file, overwriting existing target files.
	 * mkdir creates only one level; that suffices because the recursion creates each parent before
	 * its children. The target's own parent must already exist.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation){
	    try {
	        if (sourceLocation.isDirectory()){
	            if (!targetLocation.exists()){
	                targetLocation.mkdir();
	            }
	 
	            String[] children = sourceLocation.list();
	            if (children == null) {
		            throw new IllegalArgumentException("Invalid location " + sourceLocation);
	            }
	            for (int i=0; i<children.length; i++){
	                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
	            }
	        }else{
	        	BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceLocation));
	        	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetLocation));
	        	copyStream(in, out);
	        	in.close();
	        	out.close();
	        }
	    } catch (Exception e) {
	        throw new RuntimeException("Ошибка copyDirectory", e);
	    }
	}

	/**
	 * Creates or truncates the file; inputStream is read to its end but left open.
	 */
	public static void stream2File(InputStream inputStream, String fileName) throws FileNotFoundException, IOException {
		File file = new File(fileName);
		FileOutputStream fileOut = new FileOutputStream(file);
		BufferedOutputStream bfout = new BufferedOutputStream(fileOut);
		copyStream(inputStream, bfout);
		bfout.close();
	}
	
	/**
	 * Produces two uppercase hex digits per byte, so the result is twice the stream length. The
	 * stream is left open.
	 */
	public static String stream2hex(InputStream in) throws IOException {
	    StringBuffer result = new StringBuffer("");
	    byte[] b = new byte[BUFFER_SIZE];
	    int nread = -1;
	    while ((nread = in.read(b)) != -1) {
	    	result.append(byte2hex(b, 0, nread));
	    }
	    return result.toString();
	}

	/**
	 * The bytes written depend on the JVM's default charset.
	 */
	public static void text2File(String text, String fileName) throws FileNotFoundException, IOException {
		text2File(text, fileName, Charset.defaultCharset().name());
	}
	
	public static void text2File(String text, String fileName, String encoding) throws FileNotFoundException, IOException {
		File file = new File(fileName);
		FileOutputStream fileOut = new FileOutputStream(file);
		fileOut.write(text.getBytes(encoding));
		fileOut.close();
	}

	/**
	 * Prints com, the text after the last dot, and then a timestamp-only name ending in .tmp.
	 */
	public static void main(String[] args) {
		System.out.println(FileManager.getFileExtension(new File("C:/USR/sampleuser/sdfsdf.sdfsd.sdf.sdf.com")));
		System.out.println(FileManager.getTempFileName(null, null, null));
	}

	// Битовые операции - это последнее дело, но в данном случае - самый
	// оптимальный вариант
	public static String byte2hex(int b) {
		// Uses only the low 8 bits: the high and low nibbles each become one uppercase hex digit.
		// For example, 0xAB gives AB and 0x105 gives 05.
		return Integer.toHexString(((b & 0xf0) >> 4)).toUpperCase() + Integer.toHexString((b & 0x0f)).toUpperCase();
	}

	/**
	 * ВНИМАНИЕ!!! Если число байт должно быть int, то поглядите на следующее:
	 * int c = 0xff00;
	 * System.out.println(byte2hex((byte)(255 & (c >> 8)));
	 * 
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte b) {
		// Masking with 0xff maps a negative byte into 0..255 before conversion, so (byte)-1 gives
		// FF.
		return byte2hex(b & 0xff);
	}

	public static String byte2hex(byte b[]) {
		return byte2hex(b, 0, b.length);
	}

	/**
	 * Converts the bytes at off through off+len-1; that range must lie inside b, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String byte2hex(byte b[], int off, int len) {
		StringBuffer result = new StringBuffer();
		for (int n = off; n < off + len; n++) {
			result.append(byte2hex(b[n]));
		}
		return result.toString().toUpperCase();
	}

	// Эта операция, понятно, является бессмысленной при бороьбе
	// за архивацию данных или за их хранение.
	public static byte[] hex2byte(String hexString) {
		// Both null and odd-length input return null.
		if (hexString == null) {
			return null;
		}
		int length = hexString.length();
		if (length % 2 != 0) {
			return null;
		}
		byte[] b = new byte[length / 2];
		for (int i = 0; i < length / 2; i++) {
			// Each character pair is parsed in base 16 and narrowed to a byte, so "0AFF" gives
			// {10, -1}. A non-hex pair throws NumberFormatException.
			b[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static void hex2Stream(String hexString, OutputStream out) throws IOException {
		out.write(hex2byte(hexString));
	}

	/**
	 * The file is created or truncated before the hex text is converted.
	 */
	public static void hex2File(String hexString, String fileName) throws IOException {
		FileOutputStream fout = new FileOutputStream(fileName);
		hex2Stream(hexString, fout);
		fout.close();
	}

	/**
	 * Получает лоб
	 * 
	 * @param tableName
	 * @param blobField
	 * @param pkFields
	 * @param pkValues
	 * @return
	 * @throws java.sql.SQLException
	 */
	public static Blob getBlob(String tableName, String blobField, String[] pkFields, Object[] pkValues) throws SQLException {
		// The connection comes from DriverManager with the default-connection URL and is passed on
		// still open.
		Connection conn = DriverManager.getConnection("jdbc:default:connection:");
		return getBlob(conn, tableName, blobField, pkFields, pkValues);
	}

	public static Blob getBlob(Connection conn, String tableName, String blobField, String[] pkFields, Object[] pkValues) throws SQLException {
		// Table, column and key names are spliced into the SQL text; only the key values are
		// bound. For pkFields {ID, VER} the query is SELECT DOC FROM T WHERE ID = ? AND VER = ?,
		// so pkValues must match in length and order.
		StringBuffer sql = new StringBuffer("SELECT " + blobField + " FROM " + tableName + " WHERE ");
		for (int i = 0; i < pkFields.length; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(pkFields[i] + " = ?");
		}
		return executeSelectBlobStatement(conn, sql.toString(), pkValues);
	}

	/**
	 * Получает лоб
	 * 
	 * @param table
	 * @param blobField
	 * @param rowid
	 * @return
	 * @throws java.sql.SQLException
	 */
	public static Blob getBlob(String table, String blobField, ROWID rowid) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection:");
		return getBlob(conn, table, blobField, rowid);
	}

	public static Blob getBlob(Connection conn, String tableName, String blobField, ROWID rowid) throws SQLException {
		String sql = "SELECT " + blobField + " FROM " + tableName + " WHERE ROWID = ?";
		return executeSelectBlobStatement(conn, sql, new Object[] { rowid });
	}

	/**
	 * Binds params to placeholders 1..n in order and returns the first row's BLOB, or null when no
	 * row matches. Any further rows are ignored.
	 */
	private static Blob executeSelectBlobStatement(Connection conn, String sql, Object[] params) throws SQLException {
		Blob result = null;
		try (PreparedStatement stm = conn.prepareStatement(sql)) {
			for(int i = 0; i < params.length; i++) {
				stm.setObject(i + 1, params[i]);
			}
			ResultSet rs = stm.executeQuery();
			if (rs.next()) {
				result = rs.getBlob(1);
			}
			rs.close();
		}
		return result;
	}

	/**
	 * A null blob writes nothing. Otherwise any existing file is deleted, then the blob's binary
	 * stream is copied in; that input stream is not closed here.
	 */
	public static void blob2File(Blob blob, String fileName) throws SQLException, FileNotFoundException, IOException {
		if (blob != null) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			InputStream in = blob.getBinaryStream();
			FileOutputStream fout = new FileOutputStream(file);
			BufferedOutputStream bfout = new BufferedOutputStream(fout);
			copyStream(in, bfout);
			bfout.close();
		}
	}

	public static void file2Blob(String fileName, String tableName, String blobField, String[] pkFields, Object[] pkValues, boolean doZipFile) throws SQLException, FileNotFoundException,
			IOException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection:");
		file2Blob(fileName, conn, tableName, blobField, pkFields, pkValues, doZipFile);
	}
	/**
	 * Записывает файл в лоб.
	 * 
	 * @param fileName
	 *            - имя файла.
	 * @param conn
	 *            - коннект
	 * @param tableName
	 *            - таблица, в которой нужно сохранить лоб.
	 * @param blobField
	 *            - поле типа BLOB, в котрое нужно сохранить значение класса.
	 * @param pkFields
	 *            - поля первичного ключа по которым надо найти нужную запись.
	 * @param pkValues
	 *            - значения первичного ключа, по которым надо найти нужную
	 *            запись.
	 * @param doZipFile
	 * @throws java.sql.SQLException
	 * @throws java.io.IOException
	 * @throws java.io.FileNotFoundException
	 */
	public static void file2Blob(String fileName, Connection conn, String tableName, String blobField, String[] pkFields, Object[] pkValues, boolean doZipFile) throws SQLException,
			FileNotFoundException, IOException {
		// The SELECT ends with FOR UPDATE, so the row stays locked until the transaction ends. The
		// UPDATE binds the blob first and the keys after it. With pkFields {ID}: SELECT DOC FROM T
		// WHERE ID = ? FOR UPDATE and UPDATE T SET DOC = ? WHERE ID = ?.
		StringBuffer sqlSelect = new StringBuffer("SELECT " + blobField + " FROM " + tableName + " WHERE ");
		StringBuffer sqlUpdate = new StringBuffer("UPDATE " + tableName + " SET " + blobField + " = ? WHERE ");
		for(int i = 0; i < pkFields.length; i++) {
			if (i > 0) {
				sqlSelect.append(" AND ");
				sqlUpdate.append(" AND ");
			}
			sqlSelect.append(pkFields[i] + " = ?");
			sqlUpdate.append(pkFields[i] + " = ?");
		}
		sqlSelect.append(" FOR UPDATE");
		executeUpdateBlobStatement(fileName, conn, sqlSelect.toString(), sqlUpdate.toString(), pkValues, doZipFile);
	}

	public static void file2Blob(String fileName, String tableName, String fieldName, ROWID rowid, boolean doZipFile) throws SQLException, FileNotFoundException, IOException {
		Connection conn = DriverManager.getConnection("jdbc:default:connection:");
		file2Blob(fileName, conn, tableName, fieldName, rowid, doZipFile);
	}

	/**
	 * Записывает файл в лоб.
	 * 
	 * @param fileName
	 *            - имя файла.
	 * @param conn
	 *            - коннект
	 * @param tableName
	 *            - таблица, в которой нужно сохранить лоб.
	 * @param blobField
	 *            - поле типа BLOB, в котрое нужно сохранить значение класса.
	 * @param rowid
	 *            - ROWID записи, в которую надо поместить лоб.
	 * @param doZipFile
	 * @throws java.sql.SQLException
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public static void file2Blob(String fileName, Connection conn, String tableName, String blobField, ROWID rowid, boolean doZipFile) throws SQLException, FileNotFoundException, IOException {
		String sqlSelect = "SELECT " + blobField + " FROM " + tableName + " WHERE ROWID = ? FOR UPDATE";
		String sqlUpdate = "UPDATE " + tableName + " SET " + blobField + " = ? WHERE ROWID = ?";
		executeUpdateBlobStatement(fileName, conn, sqlSelect, sqlUpdate, new Object[] { rowid }, doZipFile);
	}

	/**
	 * Does nothing when no row matches. Because of the casts, the column value must be an Oracle
	 * BLOB and conn an OracleConnection. A null column gets a new BLOB built on the connection; it
	 * is filled from the file and then stored by the UPDATE.
	 */
	private static void executeUpdateBlobStatement(String fileName, Connection conn, String sqlSelect, String sqlUpdate, Object[] params, boolean doZipFile) throws FileNotFoundException,
			SQLException, IOException {
		PreparedStatement stmSelect = conn.prepareStatement(sqlSelect);
		for (int i = 0; i < params.length; i++) {
			stmSelect.setObject(i + 1, params[i]);
		}
		ResultSet rs = stmSelect.executeQuery();
		if (rs.next()) {
			BLOB blob = (BLOB) rs.getBlob(1);
			if (blob == null) {
				blob = new BLOB((OracleConnection) conn);
			}
			file2Blob(fileName, blob, doZipFile);
			// Теперь лоб заполнен данными из файла, можно сохранить его
			PreparedStatement stmUpdate = conn.prepareStatement(sqlUpdate);
			stmUpdate.setBlob(1, blob);
			for (int i = 0; i < params.length; i++) {
				// Key values start at index 2 because index 1 holds the blob.
				stmUpdate.setObject(i + 2, params[i]);
			}
			stmUpdate.execute();
			stmUpdate.close();
		}
		rs.close();
		stmSelect.close();
	}

	public static ArrayList<File> unzipStream(ZipInputStream in, File destDir) throws IOException {
		return unzipStream(in, destDir, false);
	}

	/**
	 * Writes each entry under destDir and returns the created folders and files in archive order.
	 * With flatten, folder entries are skipped and files keep only their last name part. For
	 * example, a/b/c.txt becomes /c.txt, which File resolves as destDir/c.txt. Entries named "."
	 * are skipped, and the ZipInputStream stays open.
	 */
	public static ArrayList<File> unzipStream(ZipInputStream in, File destDir, boolean flatten) throws IOException {
		ArrayList<File> files = new ArrayList<File>();
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			if (!entry.getName().equals(".")) {
				if ((entry.isDirectory()) && (!flatten)) {
					File file = checkInsideDir(destDir, new File(destDir, entry.getName()));
					file.mkdirs();
					files.add(file);
				} else if (!entry.isDirectory()) {
					String fileName = entry.getName();
					// Both separator styles are normalised to the platform one, so lastIndexOf
					// finds the last folder boundary whichever style the archive used.
					fileName = fileName.replace('\\', File.separatorChar);
					fileName = fileName.replace('/', File.separatorChar);
					int lastPathIndex = fileName.lastIndexOf(File.separatorChar);
					// Requiring lastPathIndex > 0 leaves a name whose only separator is its first
					// character unchanged.
					if ((flatten) && (lastPathIndex > 0)) {
						fileName = fileName.substring(lastPathIndex, fileName.length());
					}
					File file = checkInsideDir(destDir, new File(destDir, fileName));
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					files.add(file);
					OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					copyStream(in, out);
					out.flush();
					out.close();
				}
			}
			// closeEntry skips any unread bytes, so the next getNextEntry starts at the following
			// entry.
			in.closeEntry();
		}
		return files;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The target
	 * passes when it equals the base or starts with the base plus a separator. With base
	 * /data/out, /data/out/a.txt passes, while ../x (giving /data/x) and ../outer/b (giving
	 * /data/outer/b) both throw IOException. The target is returned unchanged.
	 */
	private static File checkInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Archive entry is outside of the target directory: " + target.getPath());
		}
		return target;
	}

	/**
	 * With doZipFile, the file is first packed into fileName.zip, whose single entry is named by
	 * fileName as given. That archive is what gets written, and it is deleted afterwards. Oracle
	 * BLOBs are written through getBinaryOutputStream; other Blobs through setBinaryStream from
	 * position 1.
	 */
	public static void file2Blob(String fileName, Blob blob, boolean doZipFile) throws FileNotFoundException, IOException, SQLException {
		String inputFile = fileName;
		if (doZipFile) {
			inputFile = fileName + ".zip";
			zipFiles(new String[] { fileName }, inputFile, false);
		}
		FileInputStream fin = new FileInputStream(inputFile);
		BufferedInputStream bfin = new BufferedInputStream(fin);
		OutputStream out = null;
		if (blob instanceof BLOB) {
			out = ((BLOB) blob).getBinaryOutputStream();
		} else {
			out = blob.setBinaryStream(1L);
		}
		copyStream(bfin, out);
		bfin.close();
		out.close();
		if (doZipFile) {
			new File(inputFile).delete();
		}
	}
	
	/**
	 * The result has two uppercase hex digits per byte, twice the file length in characters.
	 */
	public static String file2hex(String fileName) throws IOException {
		try (FileInputStream fin = new FileInputStream(fileName)) {
			BufferedInputStream bfin = new BufferedInputStream(fin);
			return stream2hex(bfin);
		}
	}

	public static void file2Text(String fileName, StringBuffer buffer) throws FileNotFoundException, IOException {
		file2Text(fileName, buffer, Charset.defaultCharset().name());
	}
	
	/**
	 * Appends the decoded text to buffer without clearing it. The charset name must be supported,
	 * or UnsupportedEncodingException is thrown.
	 */
	public static void file2Text(String fileName, StringBuffer buffer, String encoding) throws FileNotFoundException, IOException {
		Reader fileReader = new InputStreamReader(new FileInputStream(fileName), encoding);
		char[] buff = new char[BUFFER_SIZE];
		int nread = -1;
		while((nread = fileReader.read(buff, 0, buff.length)) != -1) {
			buffer.append(new String(buff, 0, nread));
		}
		fileReader.close();
	}

	/**
	 * Copies every entry of the archive named outputFileName into zout, then deletes that archive
	 * file. Each ZipEntry is reused as read, keeping its name and stored attributes.
	 */
	public static void copyZip(String outputFileName, ZipOutputStream zout) throws IOException, FileNotFoundException {
		FileInputStream in = new FileInputStream(outputFileName);
		BufferedInputStream bin = new BufferedInputStream(in);
		ZipInputStream zin = new ZipInputStream(bin);
		ZipEntry entry = null;
		while((entry = zin.getNextEntry()) != null) {
			zout.putNextEntry(entry);
			copyStream(zin, zout);
			zout.closeEntry();
			zin.closeEntry();
		}
		zin.close();
		in.close();
		new File(outputFileName).delete();
	}

	public static void zipFiles(String[] inputFiles, String outputFileName) throws IOException, FileNotFoundException {
		zipFiles(inputFiles, outputFileName, false);
	}

	/**
	 * Each input path as given becomes its entry name, e.g. data/r.txt. With append, the archive
	 * is rebuilt in outputFileName.new: copyZip copies the old entries and deletes the old file,
	 * then the new files follow. After closing, the .new file is renamed back and finds no file in
	 * its way. Without append, the target is overwritten.
	 */
	public static void zipFiles(String[] inputFiles, String outputFileName, boolean append) throws IOException, FileNotFoundException {
		FileOutputStream fout = null;
		if (append) {
			fout = new FileOutputStream(outputFileName + ".new");
		} else {
			fout = new FileOutputStream(outputFileName);
		}
		BufferedOutputStream bfout = new BufferedOutputStream(fout);
		ZipOutputStream zipOut = new ZipOutputStream(bfout);
		try {
			if (append) {
				copyZip(outputFileName, zipOut);
			}
			for (int i = 0; i < inputFiles.length; i++) {
				FileInputStream fin = new FileInputStream(inputFiles[i]);
				BufferedInputStream bfin = new BufferedInputStream(fin);
				ZipEntry entry = new ZipEntry(inputFiles[i]);
				zipOut.putNextEntry(entry);
				copyStream(bfin, zipOut);
				zipOut.closeEntry();
				bfin.close();
			}
		} finally {
			// Closing the zip stream writes the archive's central directory; the file stream is
			// closed after it.
			zipOut.close();
			fout.close();
		}
		if (append) {
			new File(outputFileName + ".new").renameTo(new File(outputFileName));
		}
	}

	/**
	 * The SMTP host is put into the JVM-wide system properties, so it stays set for every later
	 * mail session in the process. The message goes to a single recipient.
	 */
	public static void sendMail(String mailServer, String from, String to, String subject, String text) throws MessagingException {
	    java.util.Properties props = System.getProperties();
	    props.put("mail.smtp.host", mailServer) ;
	    Session session = Session.getInstance(props, null);
	    MimeMessage msg = new MimeMessage(session);
	    msg.setFrom(new InternetAddress(from));
	    InternetAddress[] address = { new InternetAddress(to) };
	    msg.setRecipients(Message.RecipientType.TO, address);
	    msg.setSubject(subject, ENCODING);
	    msg.setSentDate(new Date());
	    msg.setText(text, ENCODING); 
	    Transport.send(msg);
	}
	
	// Задача - послать сообщение с файлами в приложении.
	public static void sendMail(String mailServer, String from, String to, String subject, String text, String[] fileNames) throws MessagingException {
		// Builds a multipart message: the text comes first, then one part per file, each named by
		// the last part of its path. An empty fileNames array sends only the text part.
		java.util.Properties props = System.getProperties();
		// Нужно получить сессию...
	    props.put("mail.smtp.host", mailServer) ;
	    Session session = Session.getInstance(props, null);
	    
	    // Создаем сообщение и добавляем к нему заголовки..
	    MimeMessage msg = new MimeMessage(session);
	    msg.setFrom(new InternetAddress(from));// Поле FROM заголовка
	    InternetAddress[] address = { new InternetAddress(to) };
	    msg.setRecipients(Message.RecipientType.TO, address); // Поле TO
	                                                           // заголовка
	    msg.setSubject(subject, ENCODING);
	    
	    // Помещаем наше сообщение о приложении в первую часть сообщения
	    MimeBodyPart mbp1 = new MimeBodyPart();
	    mbp1.setText(text, ENCODING);
	    
	    // Создаем многочастное сообщение, чтобы объеденить наши части
	    // и добавляем его в наше сообщение
	    Multipart mp = new MimeMultipart();
	    mp.addBodyPart(mbp1);
	    
	    for(int i = 0; i < fileNames.length; i++){
	         // Создаем вторую часть для этого файла
	         MimeBodyPart mbp = new MimeBodyPart();
	         // Присоединяем его
	         FileDataSource fds = new FileDataSource(fileNames[i]);
	         mbp.setDataHandler(new DataHandler(fds));
	         mbp.setFileName(fds.getName());
	         // Присоединяем эту часть к многочастному сообщению (aka "mp")
	         mp.addBodyPart(mbp);
	    }
	    // Присоединяем многочастное сообщение к первой части нашего сообщения
	    msg.setContent(mp);
	    // Отсылаем сообщение...
	    msg.setSentDate(new Date());
	    Transport.send(msg);
	}
	
	/**
	 * Copies one process stream to a log on its own thread until the stream ends, so the process
	 * can write while the caller waits. The log is flushed but not closed, and copy errors are
	 * only logged.
	 */
	private static class StreamExtracter extends Thread {
		private InputStream stream = null;
		private OutputStream log = null;

		public StreamExtracter(InputStream stream, OutputStream log) {
			this.stream = stream;
			this.log = log;
		}

		@Override
		public void run() {
			try {
				copyStream(stream, log);
			} catch (IOException ioe) {
				logger.error("pStreamExtracter.run]", ioe);
			}
		}
	}

	public static FileSystem createZipFileSystem(Path zipFile, boolean create) throws IOException {
		// Entry names default to the cp866 charset.
		return createZipFileSystem(zipFile, create, "cp866");
	}

	/* Create a File system for a ZIP File */
	public static FileSystem createZipFileSystem(Path zipFile, boolean create, String encoding) throws IOException {
		// convert the filename to a URI
		final URI uri = URI.create("jar:file:" + zipFile.toUri().getRawPath());
		// The zip file system provider reads encoding as the charset for entry names. With create
		// set to true it makes a new archive when the file is missing; otherwise the file must
		// already exist.
		final Map<String, String> env = new HashMap<>();
		env.put("encoding", encoding);
		if (create) {
			env.put("create", "true");
		}
		return FileSystems.newFileSystem(uri, env);
	}

	/**
	 * Creates every folder below srcPath under destPath and copies each file, replacing existing
	 * ones. destPath itself is not created, so files at the top level need it to exist.
	 */
	public static void copyDir(final Path srcPath, final Path destPath) throws IOException {
		Files.walkFileTree(srcPath, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
					throws IOException {
				// The root is skipped because it maps onto destPath itself.
				if (!dir.equals(srcPath)) {
					// The relative path goes through toString so that a path from a zip file
					// system can be resolved against a default file system path, and the reverse.
					// Resolving a Path from another provider directly throws
					// ProviderMismatchException.
					Path destCopyPath = destPath.resolve(srcPath.relativize(dir).toString());
					Files.createDirectories(destCopyPath);
				}
				return FileVisitResult.CONTINUE;
			}
			@Override
			public FileVisitResult visitFile(Path file,
											 BasicFileAttributes attrs) throws IOException {
				Path destCopyPath = destPath.resolve(srcPath.relativize(file).toString());
				Files.copy(file, destCopyPath, StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	public static void copyDirSilently(Path srcPath, Path destPath) {
		try {
			copyDir(srcPath, destPath);
		} catch (IOException e) {
			throw new RuntimeException("Can't copyDir " + srcPath + " to " + destPath, e);
		}
	}

	public static void deleteDirSilently(File dir) {
		try {
			deleteDir(dir);
		} catch (IOException e) {
			throw new RuntimeException("Can't deleteDir " + dir.getAbsolutePath(), e);
		}
	}

	/**
	 * Deletes depth-first: files as they are visited, each folder after its contents. A failure
	 * stops the walk with an IOException, leaving whatever was not yet deleted.
	 */
	public static void deleteDir(File dir) throws IOException {
		Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes) throws IOException {
				Files.delete(path);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path directory, IOException ioException) throws IOException {
				Files.delete(directory);
				return FileVisitResult.CONTINUE;
			}
		} );
	}

	/**
	 * Opens the archive with cp866 entry names and copies its whole tree into unzipDir, closing
	 * the zip file system afterwards.
	 */
	public static void unzip(Path zipFile, Path unzipDir) throws IOException {
		try (FileSystem zipFileSystem = createZipFileSystem(zipFile, false)) {
			Path root = zipFileSystem.getPath("/");
			copyDir(root, unzipDir);
		}
	}

	public static void zip(Path zipDir, Path zipFile) throws IOException {
		// Creates the archive when missing and copies zipDir into its root; the entries are
		// written out when the try block closes the zip file system.
		try (FileSystem zipFileSystem = createZipFileSystem(zipFile, true)) {
			Path root = zipFileSystem.getPath("/");
			copyDir(zipDir, root);
		}
	}

}
