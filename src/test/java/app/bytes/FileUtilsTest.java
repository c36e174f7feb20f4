/*
 * Pins down FileUtils by example. It covers how names, parents and extensions are cut from device
 * paths and URLs, how media type follows the extension, and how moveDir merges folders. It also
 * covers that deleteFiles empties a folder but keeps it, and how the id file is written and read
 * back. Each test works on real files under a JUnit TemporaryFolder, which is removed after each
 * test.
 */
package app.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Album lists, thumbnails and downloads name files after the last part of a device path or URL.
    @Test
    public void namesComeFromTheLastPartOfPathOrUrl() {
        assertEquals("c.mp4", FileUtils.getFileName("/a/b/c.mp4"));
        // Backslash paths split at the last backslash, and the name keeps its case.
        assertEquals("2020_0101.JPG", FileUtils.getFileName("A:\\DCIM\\2020_0101.JPG"));
        // The query and fragment are dropped before the last slash is taken, so the /y/z inside
        // the query never becomes the name.
        assertEquals("a.apk", FileUtils.getFileNameFromUrl("http://127.0.0.1/x/a.apk?dir=/y/z#top"));
        // The dot in the folder b.d is not an extension; only the name's own .mp4 is removed.
        assertEquals("c", FileUtils.getNameWithoutExt("/a/b.d/c.mp4"));
        assertEquals("/a/b", FileUtils.getParentPath("/a/b/c.mp4"));
        // A bare name has no parent and gives an empty string, not null.
        assertEquals("", FileUtils.getParentPath("c.mp4"));
        // The URL is split at its last slash: extractUrl keeps everything through it,
        // extractFileName everything after it.
        assertEquals("http://127.0.0.1/upload/", FileUtils.extractUrl("http://127.0.0.1/upload/FW.bin"));
        assertEquals("FW.bin", FileUtils.extractFileName("http://127.0.0.1/upload/FW.bin"));
    }

    // A dot in a folder name is not an extension; dual-camera names get their "_Pn" before it.
    @Test
    public void extensionIsTakenFromTheFileNameOnly() {
        assertEquals("MOV", FileUtils.getExtension("/DCIM/X.MOV"));
        // The dot sits in a folder, so the last part has no extension and the result is empty.
        assertEquals("", FileUtils.getExtension("/a/b.c/d"));
        assertEquals("/a/b.c/d", FileUtils.removeExtension("/a/b.c/d.mp4"));
        // A path without an extension comes back unchanged.
        assertEquals("/a/b.c/d", FileUtils.removeExtension("/a/b.c/d"));
        assertEquals("A_P1.MP4", FileUtils.insertNameSuffix("A.MP4", "_P1"));
        // With no extension, the suffix simply goes at the end.
        assertEquals("A_P2", FileUtils.insertNameSuffix("A", "_P2"));
    }

    @Test
    public void mediaTypeFollowsTheExtensionInAnyCase() {
        // Extension checks ignore case: MOV, Jpg and MP3 all match.
        assertTrue(FileUtils.isVideoFile("/DCIM/x.MOV"));
        assertTrue(FileUtils.isImageFile("x.Jpg"));
        assertTrue(FileUtils.isAudio("song.MP3"));
        assertFalse(FileUtils.isVideoFile("x.JPG"));
        // A folder named mp4 does not make its extensionless file a video.
        assertFalse(FileUtils.isVideoFile("/mp4/readme"));
    }

    // LocalResService merges the old album folders into the new ones.
    @Test
    public void moveDirMergesAndLeavesFilesWhoseNameIsTaken() throws Exception {
        File src = tmp.newFolder("old");
        File dest = tmp.newFolder("new");
        write(new File(src, "a.jpg"), "moved a");
        write(new File(src, "b.jpg"), "b");
        write(new File(src, "sub/c.jpg"), "c");
        // a.jpg exists on both sides with different text, so the outcome shows which copy won.
        write(new File(dest, "a.jpg"), "kept a");

        FileUtils.moveDir(src.getPath(), dest.getPath());

        assertEquals("b", read(new File(dest, "b.jpg")));
        assertEquals("c", read(new File(dest, "sub/c.jpg")));
        // The existing destination file is not overwritten, and the clashing source file stays in
        // the old folder.
        assertEquals("kept a", read(new File(dest, "a.jpg")));
        assertEquals("moved a", read(new File(src, "a.jpg")));
        assertFalse(new File(src, "b.jpg").exists());
        assertFalse("an emptied folder is removed", new File(src, "sub").exists());
    }

    // StorageMgr clears the temp root on start, then makes its folders again.
    @Test
    public void deleteFilesEmptiesTheFolderButKeepsIt() throws Exception {
        File root = tmp.newFolder("tmp");
        write(new File(root, "cache/x.xml"), "x");
        write(new File(root, "y"), "y");

        // The nested cache folder and the plain file y are both removed before true is returned.
        assertTrue(FileUtils.deleteFiles(root.getPath(), null));
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
    }

    // PhoneService keeps the phone's id in a file and reads it back on the next start.
    @Test
    public void idFileGivesBackItsFirstLineTrimmed() throws Exception {
        File id = new File(tmp.getRoot(), "app/.imei");
        // Reading before the file exists gives null rather than throwing.
        assertNull(FileUtils.readImeiFile(id.getPath()));

        // The app folder does not exist yet; writing still succeeds and can be read back.
        assertTrue(FileUtils.writeImeiFile("17000000000001234", id.getPath()));
        assertEquals("17000000000001234", FileUtils.readImeiFile(id.getPath()));

        // After a direct overwrite, the first line is trimmed of spaces and the second line is
        // ignored.
        write(id, " 8612345 \nsecond line");
        assertEquals("8612345", FileUtils.readImeiFile(id.getPath()));
    }

    /**
     * Parent folders are created first, so nested paths such as sub/c.jpg can be written.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole file back as UTF-8 for comparing contents.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
