package im.ene.toro.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomLifeLinearLayoutTest {

    @Test
    public void theRowsThatScrollOffAreHeardUntilTheListenerIsCleared() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        CustomLifeLinearLayout layout = new CustomLifeLinearLayout(list.getContext());
        final List<View> destroyed = new ArrayList<>();
        layout.setHowToDestroyView(destroyed::add);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        List<View> firstRows = Arrays.asList(layout.findViewByPosition(0), layout.findViewByPosition(1));

        list.scrollBy(0, 250);
        assertEquals(firstRows, destroyed);

        layout.setHowToDestroyView(null);
        list.scrollBy(0, 500);
        assertEquals(firstRows, destroyed);
    }
}
