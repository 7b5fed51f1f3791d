/*
 * Drives the wallet screens end to end against the backend that AppTestSupport runs in this JVM.
 * Each test starts from a newly registered account, logged in through LoginActivity, with
 * WalletActivity open. From there, startNext starts each screen the app asks for, and returnResult
 * hands a finished screen's result back, as the system would. Balances and messages are read from
 * the views and the message dialog, with waitFor covering requests that run off the main thread.
 * The last test starts the exchange, withdraw and account screens directly with balance extras, to
 * check refusals made before any request.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.bindPhone;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.click;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.logIn;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.message;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.newPassport;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.refusedAtOnce;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.returnResult;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.start;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.type;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.waitFor;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.whileServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    HomeActivity home;
    WalletActivity wallet;

    /**
     * Runs before every test, even those that start their screens directly, so each one pays for a
     * fresh registration and login; the new passport keeps accounts apart on the one backend that
     * all tests share.
     */
    @Before
    public void openWallet() throws Exception {
        home = logIn(newPassport());
        click(home, R.id.radio4);
        click(home, R.id.lytWallet);
        wallet = startNext(home, WalletActivity.class);
        // A new account is expected to open with 10000.0 coins and 100.0 yuan, and every later
        // expected balance is worked out from these.
        shows(wallet, R.id.txtCurrency, "10000.0芝麻币");
        shows(wallet, R.id.txtMoney, "100.0元");
    }

    /**
     * Waits up to waitFor's 10 s until the view's text equals the given text exactly; waitFor
     * treats a false result as not yet, so the lambda can return a Boolean.
     */
    static void shows(Activity activity, int id, String text) {
        waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /**
     * The exchange and withdraw screens put the available balance in the field's hint, not its
     * text, so this reads the hint; it throws if no hint is set.
     */
    static String hint(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getHint().toString();
    }

    /**
     * The de qualifier runs the test in a German locale, whose decimal separator is a comma, while
     * the expected balances still use a dot.
     */
    @Test
    @Config(qualifiers = "de")
    public void exchangingBothWaysShowsTheNewBalances() {
        click(wallet, R.id.lytExchange);
        ExchangeActivity exchange = startNext(wallet, ExchangeActivity.class);

        click(exchange, R.id.lytExchangeCurrency);
        ExchangeCurrencyActivity toCoins = startNext(exchange, ExchangeCurrencyActivity.class);
        // The hint is filled once the screen has its balance, so the test waits for it before
        // typing.
        waitFor(() -> hint(toCoins, R.id.txtMoney).equals("当前可用:100.0元"));
        // 2.5 yuan is expected to become 250 coins: 10000 + 250 gives the 10250.0 that the cash
        // screen shows next, a rate of 100 coins per yuan.
        type(toCoins, R.id.txtMoney, "2.5");
        click(toCoins, R.id.btnExchange);
        message("兑换成功");
        waitFor(toCoins::isFinishing);
        returnResult(toCoins, exchange);

        click(exchange, R.id.lytExchangeMoney);
        ExchangeMoneyActivity toCash = startNext(exchange, ExchangeMoneyActivity.class);
        waitFor(() -> hint(toCash, R.id.txtCurrency).equals("当前可用:10250.0芝麻币"));
        // At the same rate, 1050 coins are 10.5 yuan: cash goes 100 − 2.5 + 10.5 = 108.0 and coins
        // 10250 − 1050 = 9200.0, as checked on the wallet below.
        type(toCash, R.id.txtCurrency, "1050");
        click(toCash, R.id.btnExchange);
        message("兑换成功");
        waitFor(toCash::isFinishing);
        returnResult(toCash, exchange);

        // Leaving the exchange screen by its back button is what hands its result to the wallet,
        // which then shows the new balances.
        click(exchange, R.id.btnBack);
        returnResult(exchange, wallet);
        shows(wallet, R.id.txtCurrency, "9200.0芝麻币");
        shows(wallet, R.id.txtMoney, "108.0元");
    }

    @Test
    @Config(qualifiers = "de")
    public void withdrawingLeavesTheRestOfTheCash() throws Exception {
        click(wallet, R.id.lytWithdraw);
        WithdrawActivity withdraw = startNext(wallet, WithdrawActivity.class);
        // Until a phone is bound, the screen shows the binding row instead of the withdraw form.
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.lytPhone).getVisibility());
        assertEquals(View.GONE, withdraw.findViewById(R.id.lytWithdraw).getVisibility());
        click(withdraw, R.id.txtValid);
        PhoneActivity phone = startNext(withdraw, PhoneActivity.class);
        bindPhone(phone, "13912345678");
        // bindPhone waits for PhoneActivity to finish, and only handing its result back makes the
        // withdraw form visible.
        returnResult(phone, withdraw);
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.lytWithdraw).getVisibility());

        click(withdraw, R.id.txtPayAccount);
        WithdrawAccountActivity account = startNext(withdraw, WithdrawAccountActivity.class);
        type(account, R.id.txtRealName, "孙悟空");
        type(account, R.id.txtPayAccount, "wukong@example.com");
        click(account, R.id.btnSave);
        message("保存成功");
        waitFor(account::isFinishing);
        returnResult(account, withdraw);
        shows(withdraw, R.id.txtPayAccount, "wukong@example.com");

        // The field keeps at most two decimals, so 12.345 reads back as 12.34, and the cash left
        // is 100.0 − 12.34 = 87.66.
        type(withdraw, R.id.txtMoney, "12.345");
        assertEquals("12.34", ((TextView) withdraw.findViewById(R.id.txtMoney)).getText().toString());
        click(withdraw, R.id.btnApply);
        message("提现成功");
        waitFor(withdraw::isFinishing);
        returnResult(withdraw, wallet);
        shows(wallet, R.id.txtMoney, "87.66元");

        // A withdraw screen opened anew, with the balance as an extra, is expected to find the
        // phone already bound and the saved account filled in.
        WithdrawActivity again = start(WithdrawActivity.class, new Intent().putExtra("money", 87.66));
        assertEquals(View.VISIBLE, again.findViewById(R.id.lytWithdraw).getVisibility());
        shows(again, R.id.txtPayAccount, "wukong@example.com");
        click(again, R.id.txtPayAccount);
        WithdrawAccountActivity unchanged = startNext(again, WithdrawAccountActivity.class);
        assertEquals("孙悟空", ((TextView) unchanged.findViewById(R.id.txtRealName)).getText().toString());
        // Saving with nothing changed is expected to finish at once with RESULT_CANCELED, with no
        // message or request to wait for.
        click(unchanged, R.id.btnSave);
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
    }

    @Test
    public void aPayAccountThatFailedToSaveIsSavedAgainAndShownOnceThePhoneIsBound() throws Exception {
        // Both screens are started directly, so this WithdrawActivity is not the parent of the
        // account screen and gets no result from it.
        WithdrawActivity withdraw = start(WithdrawActivity.class, new Intent().putExtra("money", 100.0));
        WithdrawAccountActivity account = start(WithdrawAccountActivity.class, new Intent().putExtra("realname", "").putExtra("payaccount", ""));
        type(account, R.id.txtRealName, "孙悟空");
        type(account, R.id.txtPayAccount, "wukong@example.com");
        // With the backend stopped the save fails; whileServerDown starts it again even if the
        // step throws.
        whileServerDown(() -> {
            click(account, R.id.btnSave);
            message("账号保存失败");
        });
        // The save button is expected to be disabled while a request is out and enabled again
        // after the failure, so the test waits before retrying.
        waitFor(() -> account.findViewById(R.id.btnSave).isEnabled());
        click(account, R.id.btnSave);
        message("保存成功");
        waitFor(account::isFinishing);

        // The account saved on the second try is expected to appear on the withdraw screen once
        // the phone binding returns to it.
        click(withdraw, R.id.txtValid);
        PhoneActivity phone = startNext(withdraw, PhoneActivity.class);
        bindPhone(phone, "13912345670");
        returnResult(phone, withdraw);
        shows(withdraw, R.id.txtPayAccount, "wukong@example.com");
    }

    @Test
    public void amountsOutsideTheRulesAreRefused() {
        ExchangeCurrencyActivity toCoins = start(ExchangeCurrencyActivity.class, new Intent().putExtra("money", 100.0));
        // A lone dot is expected to get the same refusal as an amount over the balance; 0.5 is
        // under the 1 yuan minimum.
        String[][] cash = {{"100.5", "可用现金不足"}, {"0.5", "最低兑换额度为1元"}, {".", "可用现金不足"}};
        for (String[] amount : cash) {
            type(toCoins, R.id.txtMoney, amount[0]);
            refusedAtOnce(toCoins, R.id.btnExchange, amount[1]);
        }
        ExchangeMoneyActivity toCash = start(ExchangeMoneyActivity.class, new Intent().putExtra("currency", 10000.0));
        // The coin rules mirror the cash ones: 10001 is over the 10000.0 passed in, and 999 is
        // under the 1000 coin minimum.
        String[][] coins = {{"10001", "可用芝麻币不足"}, {"999", "最低兑换额度为1000芝麻币"}, {".", "可用芝麻币不足"}};
        for (String[] amount : coins) {
            type(toCash, R.id.txtCurrency, amount[0]);
            refusedAtOnce(toCash, R.id.btnExchange, amount[1]);
        }
        assertFalse(toCoins.isFinishing() || toCash.isFinishing());

        // The pay account is set straight into the view so that only the amount decides; these
        // refusals are read with message, which waits, instead of refusedAtOnce.
        WithdrawActivity withdraw = start(WithdrawActivity.class, new Intent().putExtra("money", 100.0));
        ((TextView) withdraw.findViewById(R.id.txtPayAccount)).setText("wukong@example.com");
        // A blank amount asks for both account and amount; 100.01 is one cent over the 100.0
        // passed in, and 0.99 is under the 1 yuan minimum.
        String[][] withdrawals = {{" ", "请确定账号和提现金额"}, {"100.01", "余额不足"}, {"0.99", "最低提现额度1元"}, {".", "余额不足"}};
        for (String[] amount : withdrawals) {
            type(withdraw, R.id.txtMoney, amount[0]);
            click(withdraw, R.id.btnApply);
            message(amount[1]);
        }
        WithdrawAccountActivity account = start(WithdrawAccountActivity.class, new Intent().putExtra("realname", "").putExtra("payaccount", ""));
        // A name and account of whitespace only count as not filled in, and the screen stays open.
        type(account, R.id.txtRealName, " ");
        type(account, R.id.txtPayAccount, " ");
        click(account, R.id.btnSave);
        message("请认真填写");
        assertFalse(account.isFinishing());
    }
}
