/*
 * Tests the lookups and the queue in the scenario store, both through DataSyncManager and through
 * ScenarioRepository directly.
 */
package com.ixrarel.easycaseepc.manager.scenario;

import com.ixrarel.easycaseepc.entities.v3.Scenario;
import com.ixrarel.easycaseepc.entities.v3.ScenarioData;
import com.ixrarel.easycaseepc.manager.ServiceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.ixrarel.easycaseepc.manager.scenario.DataSyncManagerTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScenarioRepositoryTest extends ServiceTestBase {

    @Test
    public void scenariosAreFoundByTheirIds() {
        DataSyncManager manager = new DataSyncManager(activity);
        // The fetch fills the store with the service's scenarios before the lookups.
        manager.fetchAllData(new Recorder(), false, false);

        assertEquals("sc-pack", manager.findScenario("sc-pack").getScenarioId());
        assertNull(manager.findScenario("sc-unknown"));
        // findScenarios skips unknown ids, and its order is not relied on: ids are compared as
        // sets, and the size check rules out duplicates.
        List<Scenario> found = manager.findScenarios(Arrays.asList("sc-read", "sc-write", "sc-unknown"));
        assertEquals(new HashSet<>(Arrays.asList("sc-read", "sc-write")),
                new HashSet<>(Arrays.asList(found.get(0).getScenarioId(), found.get(1).getScenarioId())));
        assertEquals(2, found.size());
    }

    @Test
    public void removedQueuedPushLeavesTheOthers() {
        ScenarioRepository repository = new ScenarioRepository(activity);
        // Two events with no fields are queued straight into the repository, without any push.
        repository.insertScenarioData(Arrays.asList(event("sc-read", "st-read"), event("sc-write", "st-write")));
        List<ScenarioData> queued = repository.getScenarioData();

        // Removal through DataSyncManager is checked through a separate ScenarioRepository, so
        // both see the same stored rows.
        new DataSyncManager(activity).removeScenarioData(queued.get(0));

        assertEquals(1, repository.countScenarioData());
        // The row left is the second one queued, so only the given row was removed.
        assertEquals(queued.get(1).getData(), repository.getScenarioData().get(0).getData());
    }
}
