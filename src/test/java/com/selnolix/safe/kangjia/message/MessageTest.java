/*
 * Robolectric test of the messages tab with the demo user signed in. The tab dot lights for unread
 * messages, and the list shows three titles in order. Opening one marks it read and offers its
 * link, and mark-all-read clears the dot. isRead reads a message's is_read flag from StandInServer
 * state under its class lock, giving 0 when the flag is absent.
 */
package com.selnolix.safe.kangjia.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.activity.FlowCardActivity;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageTest extends AppTestBase {

    private static int isRead(String id) {
        synchronized (StandInServer.class) {
            return State.i(StandInServer.state().find("messages", id), "is_read", 0);
        }
    }

    @Test
    public void messagesTabListsOpensAndMarksReadWithTheTabDot() throws Exception {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.message_dot);
        // The dot lights before the tab is opened, so the unread state is loaded when the home
        // screen starts.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        click(main, R.id.tab_message);
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) tab = f.getView();
        }
        RecyclerView rcv = tab.findViewById(R.id.rcv);
        waitFor(() -> rcv.getChildCount() >= 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(((TextView) rcv.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        assertEquals(List.of("门磁报警", "流量卡已激活", "设备绑定成功"), titles);

        // Position 1 is the second title, message id 2. Opening its detail sets that message's
        // is_read to 1 on the server.
        rcv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TextView content = detail.findViewById(R.id.content_tv);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("客厅网关的流量卡已激活，可在流量卡页面充值", content.getText().toString());
        assertEquals(1, isRead("2"));
        TextView link = detail.findViewById(R.id.link_tv);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("去充值流量", link.getText().toString());
        click(detail, R.id.link_tv);
        assertEquals(FlowCardActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The dot stays lit after one read because other messages are still unread, such as id 3
        // checked at the end.
        assertEquals(View.VISIBLE, dot.getVisibility());

        tab.findViewById(R.id.tv_all_read).performClick();
        PopupWindow popup = popup();
        // Confirming in the popup marks every message read. Message 3's flag becomes 1 and the dot
        // hides.
        popup.getContentView().findViewById(R.id.tv_right).performClick();
        waitFor(() -> dot.getVisibility() == View.GONE);
        assertEquals(1, isRead("3"));
    }
}
