// Stand-in for the customer-service chat library's session screen: no chat server is reachable here, so it shows the session it is opened for.
package chat.icloudsoft.userwebchatlib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SessionDetailsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText("在线客服\n客服号: " + getIntent().getStringExtra("hostNum")
                + "\n客户号: " + getIntent().getStringExtra("custId")
                + "\n昵称: " + getIntent().getStringExtra("imUserNick"));
        setContentView(tv);
    }
}
