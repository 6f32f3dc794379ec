/*
 * Runs modg inside a Robolectric app: each start creates the main activity, whose onCreate sets
 * modg up on a new process BA, and the tests then read modg's database and settings through its
 * subs. Files under the app's files folder stay between starts within one test, so a second start
 * stands for a restart of the app. The tests cover the import on the first start, reading books,
 * melodies and play codes, changes passed as parameters, and which settings outlive a restart.
 */
package eu.garrilia.primavista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.objects.collections.List;

@RunWith(RobolectricTestRunner.class)
public class ModgTest {
    /**
     * Each call builds and creates a new main activity, so modg's globals and initialisation run
     * again on a fresh process BA.
     */
    static void start() {
        Robolectric.buildActivity(main.class).create();
    }

    /**
     * Copies the B4A List into an ArrayList so that assertEquals can compare it with
     * java.util.List.of, which equals any List holding the same items in the same order.
     */
    static ArrayList<Object> items(List list) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getSize(); i++)
            items.add(list.Get(i));
        return items;
    }

    /**
     * Runs sql through modg._getdbstring on the process BA; the tests only pass it queries of a
     * single value.
     */
    static String query(String sql) throws Exception {
        return modg._getdbstring(main.processBA, sql);
    }

    @Test
    public void firstStartReadsSettingsAndImportsTheAssetsOnce() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Written before the first start, so the value 90 can only come from this file; without it
        // Metrum reads as 60, as the last test shows.
        Files.writeString(new File(files, "Settings.txt").toPath(), "Metrum=90\n");
        start();
        assertEquals(90, modg._getmetrum(main.processBA));
        assertTrue(new File(files, "primavista.db").exists());
        // One book is imported from the assets, with ID 1, Level 0 and Solved 0, and its unsolved
        // melodies are numbers 2, 3 and 5.
        assertEquals("1 0 0", query("SELECT ID || ' ' || Level || ' ' || Solved FROM Books"));
        assertEquals("2 3 5", query("SELECT group_concat(Nr, ' ') FROM Melodys WHERE BookID = 1 AND Solved = 0"));
        // cover.jpg is copied from the assets unchanged.
        assertEquals("test cover\n", Files.readString(new File(files, "cover.jpg").toPath()));

        // A second start on the same files must not import again, so the counts stay at 1 book and
        // 3 melodies.
        start();
        assertEquals(1, modg._getdbint(main.processBA, "SELECT COUNT(*) FROM Books"));
        assertEquals(3, modg._getdbint(main.processBA, "SELECT COUNT(*) FROM Melodys"));
    }

    @Test
    public void booksAndMelodiesAreRead() throws Exception {
        start();
        assertEquals(java.util.List.of(1), items(modg._getbooks(main.processBA)));
        assertEquals(java.util.List.of(2, 3, 5), items(modg._getnoten(main.processBA, 1)));
        assertEquals("cadN_a_e4c4a2", modg._getplaycode(main.processBA, 1, 3));
        // Melody 4 of book 1 does not exist and gives an empty play code, and a query with no row
        // gives 0 from _getdbint.
        assertEquals("", modg._getplaycode(main.processBA, 1, 4));
        assertEquals(0, modg._getdbint(main.processBA, "SELECT ID FROM Books WHERE ID = 9"));
    }

    @Test
    public void changesAreStoredWithTheirValuesAsParameters() throws Exception {
        start();
        modg._insertbook(main.processBA, 7, 2);
        // The apostrophe would end a quoted SQL literal, so reading the code back unchanged below
        // shows the value went in as a parameter.
        modg._insertmelody(main.processBA, 7, 1, "it's cadN_a_a1");
        modg._sqlexecute(main.processBA, "UPDATE Books SET Solved = 1 WHERE ID = 7");
        modg._sqlexecute2(main.processBA, "UPDATE Melodys SET Solved = ? WHERE BookID = ?", new Object[] {1, 7});
        // Book 1 comes back before the new book 7.
        assertEquals(java.util.List.of(1, 7), items(modg._getbooks(main.processBA)));
        assertEquals("2 1", query("SELECT Level || ' ' || Solved FROM Books WHERE ID = 7"));
        assertEquals("it's cadN_a_a1", modg._getplaycode(main.processBA, 7, 1));
        assertEquals(1, modg._getdbint(main.processBA, "SELECT Solved FROM Melodys WHERE BookID = 7"));
    }

    @Test
    public void settingsHaveDefaultsAndOnlySavedOnesOutliveARestart() throws Exception {
        start();
        // An unknown key gives an empty string, and Metrum and Stimmung give 60 and 440 when they
        // are not set.
        assertEquals("", modg._getsetting(main.processBA, "Never"));
        assertEquals(60, modg._getmetrum(main.processBA));
        assertEquals(440, modg._getstimmung(main.processBA));
        // _setsettingsaved keeps the value across a restart, _setsetting only until then; both
        // take effect at once, as Instrument 3 shows.
        modg._setsettingsaved(main.processBA, "Stimmung", "442.7");
        modg._setsettingsaved(main.processBA, "Transponieren", "-2");
        modg._setsetting(main.processBA, "Instrument", "3");
        // A Metrum of 0 still reads as 60.
        modg._setsetting(main.processBA, "Metrum", "0");
        assertEquals(3, modg._getinstrument(main.processBA));
        assertEquals(60, modg._getmetrum(main.processBA));

        // After the restart only the saved values remain: Instrument falls back to 0, Stimmung
        // 442.7 reads as the whole number 442, and Transponieren is -2.
        start();
        assertEquals(0, modg._getinstrument(main.processBA));
        assertEquals(442, modg._getstimmung(main.processBA));
        assertEquals(-2, modg._gettransponieren(main.processBA));
    }
}
