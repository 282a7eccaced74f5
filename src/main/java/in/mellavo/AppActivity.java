/*
 * Hosts the Unity player and forwards every lifecycle and system callback to PSUtil, each time
 * after the Unity player's own handling via super. onCreate calls PSUtil.init(this) before
 * PSUtil.onCreate, so PSUtil has the activity before any other hook reaches it. onRestart passes
 * the activity again.
 */
package in.mellavo;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import in.mellavo.common.PSUtil;

public class AppActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        PSUtil.init(this);
        PSUtil.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PSUtil.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        PSUtil.onBackPressed();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        PSUtil.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        // getIntent() keeps returning the launch intent unless setIntent is called, so the new
        // intent reaches PSUtil only through this call.
        PSUtil.handleNewIntent( intent );
    }
}
