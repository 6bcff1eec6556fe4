/*
 * Collects a hand-drawn signature, saves it as a JPEG in the public Pictures directory, and
 * uploads it with DataProvider.formAddSignPhoto. initData reads fr_id, sid and mode from the
 * launching intent. The submit button calls refreshData, which saves the file first and then
 * starts the background upload with that path. When the upload returns a result, the new pid and
 * the three ids go back to the caller with RESULT_OK and the screen closes. The top-bar action
 * wipes the drawing board.
 */
package com.selsanor.common.activity.form;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.view.DrawingBoardView;
import com.selsanor.common.view.TopBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;

public class FormSign extends BaseActivity {
    private DrawingBoardView drawingBoardView;
    private Button btnSubmit;
    private int fr_id;//表单id
    /**
     * sid and mode, like fr_id, come from the launching intent (0 when absent), are sent with the
     * upload and are echoed back in the result intent.
     */
    private int sid;
    private int mode;

    @Override
    protected void initView() {
        setMyContentView(R.layout.form_sign);
        topbar.setViewContent("业务表单-签字", "清除");
        drawingBoardView = (DrawingBoardView) findViewById(R.id.drawingBoardView);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                drawingBoardView.clear();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshData does not read its flag, so 0 is arbitrary; each click saves and
                // uploads whatever is currently drawn.
                refreshData(0);
            }
        });
    }

    @Override
    protected void initData() {
        fr_id = getIntent().getIntExtra("fr_id" ,0);
        sid = getIntent().getIntExtra("sid" ,0);
        mode = getIntent().getIntExtra("mode", 0);


    }

    @Override
    protected void refreshData( int flag ) {
        String filePath;
        try {
            // The upload needs a file on disk, so when external storage is not mounted the method
            // shows a toast and returns before any task starts.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                path.mkdirs();

                Calendar c = Calendar.getInstance();
                // The name joins year, zero-based month, day, hour, minute and second with no
                // separators or zero padding, then appends .jpg.
                String name = ""+c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH)
                        +c.get(Calendar.HOUR_OF_DAY)+c.get(Calendar.MINUTE)+c.get(Calendar.SECOND) + ".jpg";

                filePath = path.getPath()+"/"+name;
                drawingBoardView.saveToFile( filePath );
            } else {
                Toast.makeText(this, "SD卡未准备好！", Toast.LENGTH_SHORT ).show();
                return;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed save also returns early, so filePath below always refers to a file that
            // saveToFile finished writing.
            Toast.makeText(this, "文件没有找到", Toast.LENGTH_SHORT ).show();
            return;
        }

        MLog.i("FormSign 前面文件保存路径："+filePath);

        new LeAsyncTask<String, Void, HashMap<String, Object>>(){
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }
            @Override
            protected HashMap<String, Object> doInBackground( String... params ) {
                // params[0] is the saved file path handed to execute below.
                return DataProvider.formAddSignPhoto(ctx, fr_id, params[0], mode, sid);
            }

            @Override
            protected void onPostExecute( HashMap<String, Object> result ) {
                dismissLoadingDialog();
                // A null result only closes the loading dialog: no result is set and the screen
                // stays open for another attempt.
                if ( result != null ) {
                    // The cast expects the "default" entry to be an Integer holding the new
                    // photo's pid, which the caller receives along with the ids.
                    int pid = (Integer) result.get( "default" );
                    Intent intent = new Intent();
                    intent.putExtra("pid", pid );
                    intent.putExtra( "fr_id" , fr_id);
                    intent.putExtra( "sid" , sid);
                    intent.putExtra( "mode" , mode );
                    setResult(RESULT_OK, intent);
                    finish();
                }
                super.onPostExecute( result );
            }
        }.execute(filePath);

    }

}
