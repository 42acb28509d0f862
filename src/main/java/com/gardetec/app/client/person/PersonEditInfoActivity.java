/*
 * Edits a display name that arrives in the "name" extra and is shown prefilled. The title bar's
 * save button trims the input and checks it. An empty name or one outside 2 to 15 characters stops
 * with a toast.
 */
package com.gardetec.app.client.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import beauty.fenxingqiu.util.UIUtils;

import com.gardetec.app.R;
import com.gardetec.app.client.app.SimpleBarActivity;

public class PersonEditInfoActivity extends SimpleBarActivity {
    private EditText userNameEt;

    /**
     * Puts the name under the key "name", which is the key onCreate reads back.
     */
    public static void start(Context context,String name){
        Intent intent = new Intent(context,PersonEditInfoActivity.class);
        intent.putExtra("name",name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_edit);
        String name = getIntent().getStringExtra("name");
        userNameEt = (EditText) findViewById(R.id.user_name_et);
        userNameEt.setText(name);
        initBarTitle();

    }

    private void initBarTitle(){
        getTitleBar().setTitle("编辑个人资料");
        getTitleBar().addRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a name of spaces only count as empty. For example, "  a "
                // becomes "a", whose length 1 then fails the range check. Length is counted in
                // UTF-16 chars.
                String name = userNameEt.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    UIUtils.toast(PersonEditInfoActivity.this,"请输入名字");
                    return;
                }
                if(name.length()<2||name.length()>15){
                    UIUtils.toast(PersonEditInfoActivity.this,"输入名字的长度不对");
                    return;
                }


            }
        });

    }
}
