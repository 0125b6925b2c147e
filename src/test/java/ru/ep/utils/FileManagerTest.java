/*
 * Exercises FileManager's static helpers inside a JUnit temporary folder: building file names,
 * zipping and unzipping through streams and through a zip file system, rar extraction, copying and
 * deleting, charset and hex conversion, running external commands, JDBC blobs in H2, and mail sent
 * to a GreenMail SMTP server. The helpers at the top resolve names inside the folder and build the
 * small tree that several tests zip or copy. Each test gets a fresh folder, so tests share no
 * files.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {

    @TempDir
    Path dir;

    /**
     * Absolute path string inside the temp folder, for methods that take file names.
     */
    private String path(String name) {
        return dir.resolve(name).toString();
    }

    private String read(String name) throws IOException {
        return Files.readString(dir.resolve(name));
    }

    /**
     * Creates src with a.txt holding "a" and sub/b.txt holding "b". The zip and copy assertions
     * expect exactly this layout.
     */
    private File folder() throws IOException {
        Files.createDirectories(dir.resolve("src/sub"));
        Files.writeString(dir.resolve("src/a.txt"), "a");
        Files.writeString(dir.resolve("src/sub/b.txt"), "b");
        return dir.resolve("src").toFile();
    }

    /**
     * Reads entries until getNextEntry returns null; directory entries keep their trailing slash.
     */
    private static Set<String> entryNames(String zip) throws IOException {
        Set<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    void names() {
        // Temp names join prefix, 8 digits, 9 digits, suffix and extension with underscores. With
        // all nulls only the digit groups remain and the extension becomes tmp.
        assertTrue(FileManager.getTempFileName("p", "s", "txt").matches("p_\\d{8}_\\d{9}_s\\.txt"));
        assertTrue(FileManager.getTempFileName(null, null, null).matches("\\d{8}_\\d{9}\\.tmp"));
        // The 36-character UUID text between prefix and extension makes two calls give different
        // names.
        String unique = FileManager.getUniqueFileName("p", null, "txt");
        assertTrue(unique.matches("p_[0-9a-f-]{36}\\.txt"));
        assertNotEquals(unique, FileManager.getUniqueFileName("p", null, "txt"));
        // The split is at the last dot, but a name whose only dot is its first character stays
        // whole with an empty extension.
        assertArrayEquals(new String[] {"a.b", "txt"}, FileManager.splitFileName("a.b.txt"));
        assertArrayEquals(new String[] {".profile", ""}, FileManager.splitFileName(".profile"));
        assertEquals("txt", FileManager.getFileExtension(new File("dir/a.b.txt")));
        // Only the extension is cut; the folder part of the path stays.
        assertEquals("files/test", FileManager.getFileNameWithoutExtension("files/test.txt"));
    }

    @Test
    void zipAndUnzipFolder() throws IOException {
        String zip = path("src.zip");
        // A folder is stored relative to itself, without its own name, plus a directory entry sub/
        // for the subfolder.
        FileManager.doZip(folder(), new File(zip));
        assertEquals(Set.of("a.txt", "sub/", "sub/b.txt"), entryNames(zip));
        // A single file given by a path relative to the working folder is stored under its bare
        // name.
        File relative = Path.of("").toAbsolutePath().relativize(dir.resolve("src/a.txt")).toFile();
        FileManager.doZip(relative, new File(path("one.zip")));
        assertEquals(Set.of("a.txt"), entryNames(path("one.zip")));

        Files.createDirectory(dir.resolve("out"));
        // One name per entry, the directory entry included, hence 3.
        List<String> names = FileManager.unzipFile(zip, path("out"));
        assertEquals(3, names.size());
        assertEquals("b", read("out/sub/b.txt"));
        // Using the zip file itself as the target folder fails with a RuntimeException.
        assertThrows(RuntimeException.class, () -> FileManager.unzipFile(zip, zip));

        Files.createDirectory(dir.resolve("flat"));
        // The true flag flattens: the directory entry is dropped and b.txt lands directly in flat,
        // hence 2 files.
        List<File> files = FileManager.unzipStream(new ZipInputStream(new FileInputStream(zip)), dir.resolve("flat").toFile(), true);
        assertEquals(2, files.size());
        assertEquals("b", read("flat/b.txt"));
    }

    @Test
    void unzipFileMakesTheFoldersOfItsEntries() throws IOException {
        String zip = path("files.zip");
        // The archive has sub/b.txt but no sub/ entry, so unzipFile must create the parent folder
        // itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write('b');
        }
        Files.createDirectory(dir.resolve("out"));
        FileManager.unzipFile(zip, path("out"));
        assertEquals("b", read("out/sub/b.txt"));
    }

    @Test
    void zipFilesAppends() throws IOException {
        folder();
        String zip = path("files.zip");
        // The second call passes true to append. The assertion shows that the first entry survives
        // and that entries are named by the full paths given.
        FileManager.zipFiles(new String[] {path("src/a.txt")}, zip);
        FileManager.zipFiles(new String[] {path("src/sub/b.txt")}, zip, true);
        assertEquals(Set.of(path("src/a.txt"), path("src/sub/b.txt")), entryNames(zip));
    }

    @Test
    void zipThroughFileSystem() throws IOException {
        Path zip = dir.resolve("fs.zip");
        // Path-based zip and unzip; the round trip must restore both files and the subfolder.
        FileManager.zip(folder().toPath(), zip);
        FileManager.unzip(zip, Files.createDirectory(dir.resolve("out")));
        assertEquals("a", read("out/a.txt"));
        assertEquals("b", read("out/sub/b.txt"));
    }

    @Test
    void entryOutsideTheTargetIsRefused() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // An entry named ../x would resolve outside the target folder, and unzipStream must
            // throw IOException rather than write it.
            out.putNextEntry(new ZipEntry("../x"));
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertThrows(IOException.class, () -> FileManager.unzipStream(in, dir.resolve("out").toFile()));
    }

    @Test
    void unrarFile() throws Exception {
        // The rar resource holds docs/a.txt and b.txt, and extraction keeps that folder structure
        // under dir.
        FileManager.unrarFile(new File(getClass().getResource("/folder.rar").toURI()).getPath(), dir.toString());
        assertEquals("hello", read("docs/a.txt"));
        assertEquals("world", read("b.txt"));
    }

    @Test
    void copy() throws IOException {
        File src = folder();
        FileManager.copyFile(path("src/a.txt"), path("a.copy"));
        assertEquals("a", read("a.copy"));
        // copyDirectory creates its target folder, while copyDir below is given an existing one.
        FileManager.copyDirectory(src, dir.resolve("copy1").toFile());
        assertEquals("b", read("copy1/sub/b.txt"));
        Files.createDirectory(dir.resolve("copy2"));
        FileManager.copyDir(src.toPath(), dir.resolve("copy2"));
        assertEquals("b", read("copy2/sub/b.txt"));
        // A source folder that does not exist makes copyDirectory throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> FileManager.copyDirectory(dir.resolve("missing").toFile(), dir.resolve("copy3").toFile()));
        // deleteDir removes the folder together with its contents.
        FileManager.deleteDir(src);
        assertFalse(src.exists());

        // Writing in the named charset must give exactly the KOI8-R bytes of the text, and
        // file2Text decodes them back into the given buffer.
        FileManager.text2File("Привет", path("koi8.txt"), "koi8-r");
        assertArrayEquals("Привет".getBytes("koi8-r"), Files.readAllBytes(dir.resolve("koi8.txt")));
        StringBuffer text = new StringBuffer();
        FileManager.file2Text(path("koi8.txt"), text, "koi8-r");
        assertEquals("Привет", text.toString());

        FileManager.stream2File(new ByteArrayInputStream("data".getBytes()), path("stream.txt"));
        assertEquals("data", read("stream.txt"));
        // One-element array so the lambda can add to it, since captured locals must be effectively
        // final. The reported counts must sum to the 10000 input bytes however the copy is
        // chunked.
        int[] transmitted = {0};
        FileManager.copyStream(new ByteArrayInputStream(new byte[10000]), new ByteArrayOutputStream(), bytes -> transmitted[0] += bytes);
        assertEquals(10000, transmitted[0]);
    }

    @Test
    void hex() throws IOException {
        // Two uppercase digits per byte; hex2byte accepts either case and returns null for an odd
        // digit count such as ABC.
        assertEquals("0AFF", FileManager.byte2hex(new byte[] {0x0A, (byte) 0xFF}));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, FileManager.hex2byte("0aFF"));
        assertNull(FileManager.hex2byte("ABC"));
        // The digits 41 42 43 are written as the bytes that read back as ABC, and file2hex turns
        // the file back into the same digits.
        FileManager.hex2File("414243", path("hex.txt"));
        assertEquals("ABC", read("hex.txt"));
        assertEquals("414243", FileManager.file2hex(path("hex.txt")));
    }

    @Test
    void commands() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output may arrive after runCmd returns, so the loop polls up to 100 times at 20 ms,
        // about 2 seconds, until the 3 bytes of "hi\n" appear.
        assertTrue(FileManager.runCmd(new String[] {"sh", "-c", "echo hi"}, true, out, null));
        for (int i = 0; i < 100 && out.size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals("hi\n", out.toString());
        // A nonzero exit status makes runCmd return false.
        assertFalse(FileManager.runCmd(new String[] {"sh", "-c", "exit 3"}, true, null, null));
        // sleep 10 outlives the 100 ms limit, so runCmdWithTimeout returns false.
        assertFalse(FileManager.runCmdWithTimeout(new String[] {"sleep", "10"}, 100L, null, null));
        // Success gives null; failure gives a Throwable whose message ends with "= " and the exit
        // code.
        assertNull(FileManager.runCmdWithException(new String[] {"true"}, true, null, null, null));
        Throwable failure = FileManager.runCmdWithException(new String[] {"sh", "-c", "exit 3"}, true, null, null, null);
        assertTrue(failure.getMessage().endsWith("= 3"));
        // sh -c takes $0 from the next argument, here the test's own PATH, so the command passes
        // only if the child sees the same PATH.
        String[] samePath = {"sh", "-c", "test \"$PATH\" = \"$0\"", System.getenv("PATH")};
        assertTrue(FileManager.runCmd(samePath, true, null, null));
        assertNull(FileManager.runCmdWithException(samePath, true, null, null, null));
    }

    @Test
    void blobs() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:blobs")) {
            connection.createStatement().execute("CREATE TABLE FILES(ID INT PRIMARY KEY, DATA BLOB)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO FILES VALUES(?, ?)")) {
                insert.setInt(1, 1);
                insert.setBytes(2, "blob".getBytes());
                insert.execute();
            }
            // Key column names and values are matched by position; ID 1 selects the inserted row.
            String[] key = {"ID"};
            FileManager.blob2File(FileManager.getBlob(connection, "FILES", "DATA", key, new Object[] {1}), path("blob.txt"));
            assertEquals("blob", read("blob.txt"));
            // No row has ID 2, so getBlob returns null.
            assertNull(FileManager.getBlob(connection, "FILES", "DATA", key, new Object[] {2}));
        }
    }

    @Test
    void file2Blob() throws Exception {
        Files.writeString(dir.resolve("in.bin"), "content");
        // An unnamed in-memory H2 database is private to this connection, which is enough for
        // createBlob.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            Blob blob = connection.createBlob();
            FileManager.file2Blob(path("in.bin"), blob, false);
            assertEquals("content", new String(blob.getBytes(1, (int) blob.length())));

            Blob zipped = connection.createBlob();
            // With zipping on, the blob holds a zip of the file and no in.bin.zip is left next to
            // it. The single entry is read back flattened.
            FileManager.file2Blob(path("in.bin"), zipped, true);
            assertFalse(new File(path("in.bin.zip")).exists());
            List<File> files = FileManager.unzipStream(new ZipInputStream(zipped.getBinaryStream()), dir.resolve("out").toFile(), true);
            assertEquals("content", Files.readString(files.get(0).toPath()));
        }
    }

    @Test
    void sendMail() throws Exception {
        // The port is passed through the mail.smtp.port system property, which the finally block
        // clears so later code does not see it.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        try {
            System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
            String host = greenMail.getSmtp().getBindTo();
            FileManager.sendMail(host, "from@localhost", "to@localhost", "Тема", "Текст");
            Files.writeString(dir.resolve("attached.txt"), "file");
            FileManager.sendMail(host, "from@localhost", "to@localhost", "Вложение", "Текст", new String[] {path("attached.txt")});

            // Messages arrive in send order: the first has a plain text body, and the second is
            // multipart with the text first and the file under its base name.
            MimeMessage[] messages = greenMail.getReceivedMessages();
            assertEquals("Тема", messages[0].getSubject());
            assertEquals("Текст", messages[0].getContent());
            assertEquals("Вложение", messages[1].getSubject());
            MimeMultipart multipart = (MimeMultipart) messages[1].getContent();
            assertEquals("Текст", multipart.getBodyPart(0).getContent());
            assertEquals("attached.txt", multipart.getBodyPart(1).getFileName());
        } finally {
            greenMail.stop();
            System.clearProperty("mail.smtp.port");
        }
    }
}
