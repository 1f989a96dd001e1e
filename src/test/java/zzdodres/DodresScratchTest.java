package zzdodres;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.DodToast;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DodresScratchTest {
    @Test
    public void allFragments() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DodCache.getInstance().setApplicationContext(game);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        Activity a = Robolectric.buildActivity(DodLoginActivity.class, new Intent(game, DodLoginActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DodAccountSecuriLoginTipsFragment tips = new DodAccountSecuriLoginTipsFragment();
        tips.SetShowType(DodAccountSecuriLoginTipsFragment.AccountShowTipsType.Account_DELETE_FINISH_TIPS);
        DodXieyiFragment x = DodXieyiFragment.newInstance();
        x.SetShowType(DodXieyiFragment.XieYiType.yongHuXieYiType);
        Fragment[] fs = {x, DodLoginActiveFragment.newInstance(), tips, DodKeFuFragment.newInstanec(),
                DodAccountLoginFragment.newInstanec(), new DodSYLoginFragment()};
        for (Fragment f : fs) {
            System.out.println("SCRATCH showing " + f.getClass().getSimpleName());
            try {
                DodSdkUtils.showFragment(f, a.getFragmentManager(), f.getClass().getName(), ResourceUtils.getId(a, "rl_login_root"));
                shadowOf(Looper.getMainLooper()).idle();
                assertNotNull(f.getClass().getSimpleName(), f.getView());
                System.out.println("SCRATCH ok " + f.getClass().getSimpleName());
            } catch (Throwable t) {
                System.out.println("SCRATCH FAIL " + f.getClass().getSimpleName() + " " + t);
                t.printStackTrace(System.out);
            }
        }
        try {
            ToastUtil.getInstance(a).showLoginSuccessToast("hi", 0);
            DodToast.MakeText(a, "hi", true).show();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SCRATCH ok toasts");
        } catch (Throwable t) {
            System.out.println("SCRATCH FAIL toast " + t);
            t.printStackTrace(System.out);
        }
    }
}
