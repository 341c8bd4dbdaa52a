/*
 * Runs scenario steps in ScenarioActivity against a scanner whose tags in range each test sets
 * through GenericScanner's static FIELD and TAGS, cleared before each test. open loads a fetched
 * scenario into ScenarioNavigator and builds the activity. read puts tags in range and presses the
 * trigger. write fills the access password and starts a write on a chosen tag. Results are read
 * back from the current step's field values, from the memory banks and lock set TAGS keeps per
 * tag, and from toasts and dialogs.
 */
package com.ixrarel.easycaseepc.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrarel.commons.android.ResourceIds;
import com.ixrarel.commons.android.modules.scanning.MemoryBank;
import com.ixrarel.commons.pojo.easycase.QuantityPojo;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.ScenarioActivity;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManager;
import com.ixrarel.easycaseepc.manager.scenario.DataSyncManagerTest;
import com.ixrarel.easycaseepc.pojo.CodePojo;
import com.ixrarel.easycaseepc.pojo.ScenarioPendingData;
import com.ixrarel.easycaseepc.util.ScenarioNavigator;
import com.ixrarel.epc.core.tag.EpcTag;
import com.ixrarel.submodules.mod_scanning_generic.GenericScanner;

import java.time.Duration;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The reader's jobs in scenario steps (GenericScanner stand-in in range of the tags each test puts there). */
@RunWith(RobolectricTestRunner.class)
public class ScanningJobsTest extends ServiceTestBase {

    private static final String SHOE = "3014257BF4CA260000000007";      // urn:epc:id:sgtin:0614141.207000.7
    private static final String SHIRT = "3014257BF46DB64000000001";     // urn:epc:id:sgtin:0614141.112345.1
    private static final String BOX = "3114257BF4499602D2000000";       // urn:epc:id:sscc:0614141.1234567890
    /**
     * The tag the write tests put in range and encode; after a successful write its EPC bank holds
     * SHOE.
     */
    private static final String BLANK = "E2801160600002087F4F3A1B";

    /**
     * Rebuilt by open in each test; read, write and the clicks all act on it.
     */
    private ScenarioActivity scenario;

    @Before
    public void emptyField() {
        GenericScanner.FIELD.clear();
        GenericScanner.TAGS.clear();
    }

    @Test
    public void rfidReadGoesDecodedIntoTheField() {
        open("sc-read");
        read(SHOE + ":-40");

        // The field holds a CodePojo keeping both the hex that was read, as source, and the
        // decoded EPC tag, whose pure identity is the sgtin URN.
        CodePojo code = (CodePojo) values("f-read-epc").get(0);
        assertEquals(SHOE, code.getSource());
        assertEquals("urn:epc:id:sgtin:0614141.207000.7", ((EpcTag) code.getCode()).getPureIdentity());
    }

    @Test
    public void oneCodeOnlyFieldRefusesASecond() {
        open("sc-read");
        read(SHOE + ":-40");
        // The second, different code is dropped: the field keeps one value and shows the one-code
        // toast.
        read(BOX + ":-40");

        assertEquals(1, values("f-read-epc").size());
        assertEquals(scenario.getString(R.string.error_one_code_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modelFieldTakesTheOnlyModelOrAsksAmongSeveral() {
        open("sc-pack");
        // Selecting the field through its check view makes it the one that reads go into.
        select("f-pack-items");
        read(SHOE + ":-40");
        read(SHIRT + ":-40");
        // The shoe read is taken without a question; the shirt read opens a choice dialog, and row
        // 1 gives the shirt model.
        pick(ShadowDialog.getLatestDialog(), 1);

        List<Object> items = values("f-pack-items");
        assertEquals("m-shoe", ((CodePojo) items.get(0)).getModelId());
        assertEquals("m-shirt", ((CodePojo) items.get(1)).getModelId());
    }

    @Test
    public void quantityCountsEachReadAndIsEditable() {
        open("sc-pack");
        select("f-pack-qty");
        read(SHIRT + ":-40");
        read(SHIRT + ":-40");
        // A read with both tags in range adds one to the shirt row and starts a row for the shoe,
        // so the shirt row ends at 3 and the shoe row at 1.
        read(SHOE + ":-40", SHIRT + ":-40");

        List<Object> quantities = values("f-pack-qty");
        assertEquals(3d, ((QuantityPojo) quantities.get(0)).getQuantity(), 0);
        assertEquals(1d, ((QuantityPojo) quantities.get(1)).getQuantity(), 0);

        RecyclerView rows = (RecyclerView) field("f-pack-qty").getView();
        // Clicking row 0 opens the quantity editor; spinner position 1 is the unit that later
        // reads back as KGM.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etQty)).setText("12.5");
        ((Spinner) edit.findViewById(R.id.spUom)).setSelection(1);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // The list read before the edit shows the new quantity and unit, so the dialog writes into
        // the field's own values.
        assertEquals(12.5d, ((QuantityPojo) quantities.get(0)).getQuantity(), 0);
        assertEquals("KGM", ((QuantityPojo) quantities.get(0)).getUom());
    }

    @Test
    public void readEpcShowsTheEventsPushedForTheTag() {
        Recorder pushed = new Recorder();
        // The pushed event places SHOE's identity under BOX's SSCC with an in-transit disposition,
        // which the read step is then expected to show for SHOE.
        new DataSyncManager(activity).pushScenarios(Arrays.asList(DataSyncManagerTest.event(
                "sc-pack", "st-pack", "f-pack-parent", "urn:epc:id:sscc:0614141.1234567890",
                "f-pack-items", "urn:epc:id:sgtin:0614141.207000.7", "f-pack-dispo", "urn:epcglobal:cbv:disp:in_transit")), false, false, pushed);
        pushed.awaitSuccess();
        open("sc-read");
        read(SHOE + ":-40");
        scenario.findViewById(R.id.onNextButton).performClick();
        idle(0);
        RecyclerView events = scenario.findViewById(R.id.rvEvents);
        // The events list is only counted once it has an adapter, so the test waits for that
        // first.
        await(() -> events.getAdapter() != null);

        assertEquals(1, events.getAdapter().getItemCount());
        // The one pushed event appears once in the events list and gives one aggregation child.
        assertEquals(1, ((RecyclerView) scenario.findViewById(R.id.rvAggregationChildren)).getAdapter().getItemCount());
    }

    @Test
    public void writeEpcEncodesTheChosenTagAndLocksIt() {
        open("sc-write");
        ((EditText) scenario.getWindow().getDecorView().findViewWithTag("f-write-epc")).setText("urn:epc:id:sgtin:0614141.207000.7");
        scenario.findViewById(R.id.onNextButton).performClick();
        idle(0);
        assertEquals(SHOE, ((TextView) scenario.findViewById(R.id.tvHexaValue)).getText().toString());

        // Ten seconds of looper time let the write run to its end before the memory banks are
        // checked.
        write(BLANK + ":-48", "12345678");
        idle(10);

        GenericScanner.Tag tag = GenericScanner.TAGS.get(BLANK);
        assertEquals(SHOE, tag.memory.get(MemoryBank.EPC));
        // Besides the EPC, the PC word and the access password are written, and exactly the EPC
        // and access-password banks end locked.
        assertEquals("3000", tag.memory.get(MemoryBank.EPC_PC));
        assertEquals("12345678", tag.memory.get(MemoryBank.ACCESS_PWD));
        assertEquals(EnumSet.of(MemoryBank.EPC, MemoryBank.ACCESS_PWD), tag.locked);
        // The read button toasts the EPC it finds, which must now be SHOE.
        scenario.findViewById(R.id.btnRead).performClick();
        idle(0);
        assertEquals(SHOE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAccessPasswordFailsAfterTheRetries() {
        open("sc-write");
        ((EditText) scenario.getWindow().getDecorView().findViewWithTag("f-write-epc")).setText(SHOE);
        scenario.findViewById(R.id.onNextButton).performClick();
        idle(0);
        // The first write sets the access password to 11111111 and locks the tag, so the second
        // write uses a password that does not match.
        write(BLANK + ":-48", "11111111");
        idle(10);

        write(BLANK + ":-48", "12345678");
        // Thirty seconds of looper time cover every retry before the error toast is checked.
        idle(30);

        assertEquals(scenario.getString(R.string.fragment_write_epc_error_write_epc), ShadowToast.getTextOfLatestToast());
        // The stored password is unchanged, so the failed attempts wrote nothing over it.
        assertEquals("11111111", GenericScanner.TAGS.get(BLANK).memory.get(MemoryBank.ACCESS_PWD));
    }

    /** Back while the last step waits: the write ends quietly, the tag locked. */
    @Test
    public void leavingTheWriteBeforeItsLastStep() {
        open("sc-write");
        ((EditText) scenario.getWindow().getDecorView().findViewWithTag("f-write-epc")).setText(SHOE);
        scenario.findViewById(R.id.onNextButton).performClick();
        idle(0);
        // The write is started step by step here, not through write, so the test can stop before
        // its last step.
        GenericScanner.inRange(BLANK + ":-48");
        ((EditText) scenario.findViewById(R.id.etAccessPwd)).setText("12345678");
        scenario.findViewById(R.id.btnWrite).performClick();
        idle(0);
        ListView chooser = ShadowDialog.getLatestDialog().findViewById(ResourceIds.IdRes.listView);
        chooser.getAdapter().getView(0, null, chooser).performClick();
        GenericScanner.Tag tag = GenericScanner.TAGS.get(BLANK);
        while (tag.locked.size() < 2) shadowOf(Looper.getMainLooper()).runToNextTask();
        scenario.onBackPressed();
        idle(2);

        assertEquals(EnumSet.of(MemoryBank.EPC, MemoryBank.ACCESS_PWD), tag.locked);
    }

    /**
     * Fetches the scenario data and builds a fresh ScenarioActivity on the chosen scenario, so
     * each call replaces the scenario field.
     */
    private void open(String scenarioId) {
        DataSyncManager manager = new DataSyncManager(activity);
        Recorder fetched = new Recorder();
        manager.fetchAllData(fetched, false, false);
        fetched.awaitSuccess();
        // Loading the scenario before building ScenarioActivity gives the activity a current
        // scenario to open on.
        ScenarioNavigator.loadScenario(manager.findScenario(scenarioId));
        scenario = Robolectric.buildActivity(ScenarioActivity.class).setup().get();
        idle(0);
    }

    /** The tags put in range, then a press of the trigger. */
    private void read(String... tags) {
        GenericScanner.inRange(tags);
        // A down then an up of the trigger key makes one press; two seconds of looper time let the
        // read finish.
        scenario.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, GenericScanner.TRIGGER));
        scenario.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, GenericScanner.TRIGGER));
        idle(2);
    }

    /** Write with the password, on the first tag the reader finds. */
    private void write(String tag, String password) {
        GenericScanner.inRange(tag);
        ((EditText) scenario.findViewById(R.id.etAccessPwd)).setText(password);
        scenario.findViewById(R.id.btnWrite).performClick();
        idle(0);
        // Row 0 is the first tag listed by the reader, the only one in range here.
        pick(ShadowDialog.getLatestDialog(), 0);
    }

    private void select(String fieldId) {
        // The check view sits beside the field's view in its parent, not inside it.
        field(fieldId).getParent().findViewById(R.id.check).performClick();
    }

    private ScenarioPendingData.Field field(String fieldId) {
        for (ScenarioPendingData.Field field : ScenarioNavigator.getCurrentStep().getFields()) {
            if (field.getField().getFieldId().equals(fieldId)) return field;
        }
        // An unknown field id fails the test at once instead of returning null.
        throw new IllegalArgumentException(fieldId);
    }

    @SuppressWarnings("unchecked")
    private List<Object> values(String fieldId) {
        return field(fieldId).getValues();
    }

    /** Row N of a DialogBuilder list. */
    private static void pick(Dialog dialog, int row) {
        assertNotNull(dialog);
        ListView list = dialog.findViewById(ResourceIds.IdRes.listView);
        list.getAdapter().getView(row, null, list).performClick();
        idle(0);
    }

    private static void idle(int seconds) {
        // Advances the looper clock by the given seconds, running the tasks that fall due, then
        // runs anything still queued; idle(0) only drains pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
