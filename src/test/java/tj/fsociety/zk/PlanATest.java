package tj.fsociety.zk;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.zk.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanATest {
    @Test
    public void radioListsFifteenStations() {
        PlanA plan = Robolectric.buildActivity(PlanA.class).setup().get();
        NavigationView nav = plan.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(29, 0);
        ListView list = plan.findViewById(R.id.list);
        assertEquals(15, list.getAdapter().getCount() - 1);
        assertEquals("XIT FM", plan.tracks.get(0)[0]);
    }
}
