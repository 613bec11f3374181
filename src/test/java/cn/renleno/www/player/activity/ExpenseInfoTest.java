/*
 * Builds each of the two expense screens, the one in the hospital package and the one in this
 * package, and reads back the label each row shows. typesByName binds every row of the rcv_expense
 * list by hand and maps the row name to its category text. Each test then expects 服务费 for the film
 * row and 其他费用 for the book row.
 */
package cn.renleno.www.player.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.renleno.www.player.R;

/**
 * Both expense screens label each row with its category: the film is a service fee and the book
 * an other fee.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseInfoTest {

    @Test
    public void theHospitalExpenseScreenLabelsServiceAndOtherRows() {
        Map<String, String> types = typesByName(Robolectric.buildActivity(
                cn.renleno.www.player.activity.hospital.ExpenseInfoActvity.class).setup().get());
        assertEquals("服务费", types.get("VIP电影"));
        assertEquals("其他费用", types.get("买书"));
    }

    @Test
    public void theExpenseScreenLabelsServiceAndOtherRows() {
        Map<String, String> types = typesByName(Robolectric.buildActivity(ExpenseInfoActvity.class).setup().get());
        assertEquals("服务费", types.get("VIP电影"));
        assertEquals("其他费用", types.get("买书"));
    }

    /** Each row's name and the category it shows, as the list binds them. */
    private static Map<String, String> typesByName(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rcv_expense);
        RecyclerView.Adapter adapter = list.getAdapter();
        Map<String, String> types = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position instead of laying the list out, so
            // rows that would fall off screen are counted too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Keyed by row name: two rows with the same name keep the category of the one bound
            // last.
            types.put(((TextView) row.itemView.findViewById(R.id.tv_item_name)).getText().toString(),
                    ((TextView) row.itemView.findViewById(R.id.tv_item_type)).getText().toString());
        }
        return types;
    }
}
