/*
 * Edits a newly registered user's profile and follows each change to the screen, the customer row
 * and the server's user info. The nickname is edited in NicknameActivity and comes back as a
 * result, sex is chosen through a dialog, and the figure comes from a gallery pick. The home
 * figure changes only after UserActivity returns its result on back. The server info is then
 * awaited until it shows the new sex.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.ask;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.click;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.latestDialog;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.logIn;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.newPassport;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.returnResult;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.type;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void changesAreShownStoredAndUploadedOnLeaving() throws Exception {
        String passport = newPassport();
        HomeActivity home = logIn(passport);
        click(home, R.id.radio4);
        click(home, R.id.lytUser);
        UserActivity user = startNext(home, UserActivity.class);
        TextView nickname = (TextView) user.findViewById(R.id.txtNickName);
        // A new account's nickname starts as n, so the test waits for the page to load it.
        waitFor(() -> "n".equals(nickname.getText().toString()));

        click(user, R.id.lytNickname);
        NicknameActivity edit = startNext(user, NicknameActivity.class);
        assertEquals("n", ((TextView) edit.findViewById(R.id.txtNickName)).getText().toString());
        click(edit, R.id.btnClearNickName);
        // Save is disabled while the nickname is empty.
        assertFalse(edit.findViewById(R.id.btnSave).isEnabled());
        // Spaces and an ampersand check that the nickname survives storage and the server round
        // trip, which returns it URL-encoded (hence URLDecode below).
        type(edit, R.id.txtNickName, "八戒 & 悟净");
        click(edit, R.id.btnSave);
        returnResult(edit, user);
        assertEquals("八戒 & 悟净", nickname.getText().toString());

        click(user, R.id.lytSex);
        latestDialog().findViewById(R.id.radioFemale).performClick();
        assertEquals("女", ((TextView) user.findViewById(R.id.txtSexName)).getText().toString());

        click(user, R.id.lytFigure);
        LoginTest.pickFigure(user, 200, 400);
        Bitmap shown = ((BitmapDrawable) ((ImageView) user.findViewById(R.id.myFigure)).getDrawable()).getBitmap();
        // A red centre pixel shows that the picked picture is the one displayed.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        click(user, R.id.btnBack);
        returnResult(user, home);
        // Home shows the 300-wide resized figure once UserActivity has returned its result.
        assertEquals(300, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.myFigure)).getDrawable()).getBitmap().getWidth());

        Cursor row = AppTestSupport.customer(home, passport, "nickname", "sex", "figure");
        assertEquals("八戒 & 悟净", row.getString(0));
        assertEquals(0, row.getInt(1));
        String figure = row.getString(2);
        row.close();
        assertEquals(300, LoginTest.decode(figure).getHeight());

        // Until sex reads 0, the server still holds the old profile, so the supplier yields null.
        JSONObject info = waitFor(() -> {
            JSONObject data = ask(home, R.string.app_getuserinfo_url).getJSONObject("data");
            return data.getString("sex").equals("0") ? data : null;
        });
        assertEquals("八戒 & 悟净", MySecurity.URLDecode(info.getString("nickname")));
        assertEquals(figure, MySecurity.URLDecode(info.getString("figure")));
    }
}
