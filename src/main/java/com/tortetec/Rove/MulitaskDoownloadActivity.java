/*
 * Lists downloads in a vertical RecyclerView through DownloadAdapter2. It copies the url and name
 * string lists from the launching intent into urlList and nameList.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortetec.Bean.MediaFile;
import com.tortetec.DownloadAdapter2;
import com.tortetec.MyApp;

import java.util.ArrayList;
import java.util.List;

public class MulitaskDoownloadActivity extends Activity{

    ArrayList<String> urlList = new ArrayList();
    ArrayList<String> nameList =new ArrayList();
    private List<MediaFile> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muti_download);
        urlList = getIntent().getStringArrayListExtra("url");
        nameList = getIntent().getStringArrayListExtra("name");
        RecyclerView downRecycler = (RecyclerView)findViewById(R.id.down_recycler);
        downRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the app-wide MyApp.DATAS list, not datas or the intent lists, so
        // the rows come from that shared list.
        DownloadAdapter2 adapter =new DownloadAdapter2(MulitaskDoownloadActivity.this,MyApp.DATAS);
        downRecycler.setAdapter(adapter);

    }


}
