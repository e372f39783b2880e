/*
 * Declares an empty activity that only inherits BaseActivity's behavior.
 */
package com.alralio.yard.activity;

public class MessageActivity extends BaseActivity {

}
