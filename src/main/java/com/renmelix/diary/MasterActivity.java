package com.renmelix.diary;

/**
 * The name the screens extend; the base screen itself is MasterAppCompatActivity.
 */
public class MasterActivity extends MasterAppCompatActivity {
}
