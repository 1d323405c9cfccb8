// Stands in for BaseActivity of the LocalAlbum picker code (com.example.localalbum), which no registry
// serves: the base of its screens. The app extends it and calls nothing of its own.
package com.example.localalbum.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
