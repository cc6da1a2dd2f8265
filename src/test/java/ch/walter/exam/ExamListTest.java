/*
 * Checks the installed-exam list activity on its first start and while an exam is being deleted.
 * DataStorage is a single shared object whose folder name decides which exam's files it reads or
 * deletes. Every test begins after AppState.reset.
 */
package ch.walter.exam;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ch.walter.exam.util.AppState;
import ch.walter.exam.util.DataStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExamListTest {

    @Before
    public void resetState() {
        // Runs before each test, so every ExamList starts from the state that the reset sets.
        AppState.reset();
    }

    @Test
    public void firstStartListsTheBundledExamWithItsFilesInItsFolder() {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();

        ListView list = examList.findViewById(R.id.exam_list);
        // On first start exactly one exam, the bundled one, is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Driving theory (DE)\nCategory B, German, 12 topics",
                StartPageTest.text(list.getAdapter().getView(0, null, list), R.id.exam_list_item_label));

        DataStorage storage = DataStorage.getExamDataStorage();
        // The shared storage looks up files in whichever folder was set last, so the folder must
        // be chosen before fileExists.
        storage.setFolderName("e.driver_2013_DE");
        for (String file : new String[]{"e_driver_student_2013_de.xml", "e_driver_student_2013_de_12_part01.xml",
                "e_driver_student_icon.png", "q20002.jpg"}) {
            assertTrue(file, storage.fileExists(examList, file));
        }
    }

    /** The deletion thread sets the shared folder of the exam it deletes and then deletes that folder's files. */
    @Test
    public void redrawingTheRowsDuringADeletionLeavesTheOtherExamsFiles() {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        ListView list = examList.findViewById(R.id.exam_list);
        DataStorage storage = DataStorage.getExamDataStorage();
        // This mimics the deletion thread: it points the shared storage at another exam, draws row
        // 0 while that folder is set, and then deletes. The assertions show that the bundled
        // exam's icon still drew and its files survived.
        storage.setFolderName("demo.signs_EN");
        View row = list.getAdapter().getView(0, null, list);
        storage.deleteAllFiles(examList);

        assertNotNull(((ImageView) row.findViewById(R.id.exam_list_item_icon)).getDrawable());
        assertTrue(new File(examList.getDir("e.driver_2013_DE", 0), "e_driver_student_2013_de.xml").exists());
    }
}
