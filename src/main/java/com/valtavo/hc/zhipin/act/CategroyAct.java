/*
 * Shows a two-level picker: the "type" extra decides whether the parent list is filled with job
 * categories or cities, and the first parent's children are shown in the second list. Tapping a
 * parent swaps the children shown, and tapping a child returns the parent and child ids and names
 * to the caller, then closes. Both lists are shared with their adapters, so each load or swap
 * edits the list in place and then notifies its adapter. selectedId and selectedName always hold
 * the parent whose children are on screen.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.CategoryListAdapter;
import com.valtavo.hc.zhipin.manager.CategoryManager;
import com.valtavo.hc.zhipin.manager.CityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategroyAct extends BaseAct implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ImageView backButton;
    private TextView titleView;
    private ListView clsListView;
    private ListView subClsListView;
    
    private List<Map<String, Object>>  categoryItems;
    private List<Map<String, Object>>  subCategoryItems;

    private CategoryListAdapter categoryAdapter;
    private CategoryListAdapter subCategoryAdapter;

    /**
     * Read from the intent extra, with -1 when it is missing. It chooses the child key
     * ("sub_category" or "data") and is also used as the result code.
     */
    private int type;
    private String selectedId;
    private String selectedName;
    
    /**
     * The lists are created before the adapters because each adapter is given the same list
     * instance that later loads fill in place.
     */
    private void initViews(){
        
        categoryItems = new ArrayList<Map<String, Object>>();
        subCategoryItems = new ArrayList<Map<String,Object>>();
        
        // 1: parent list, 2: sub list
        categoryAdapter = new CategoryListAdapter(this, categoryItems, 1);
        subCategoryAdapter = new CategoryListAdapter(this, subCategoryItems, 2);
        
        backButton = (ImageView)findViewById(R.id.header_back);
        titleView = (TextView)findViewById(R.id.header_title);
        clsListView = (ListView)findViewById(R.id.boss_cls_list);
        clsListView.setAdapter(categoryAdapter);
        
        subClsListView = (ListView) findViewById(R.id.boss_cls_sub_list);
        subClsListView.setAdapter(subCategoryAdapter);
        
        backButton.setOnClickListener(this);
        
        clsListView.setOnItemClickListener(this);
        subClsListView.setOnItemClickListener(this);
        
        // Runs last because the load methods set titleView and notify both adapters, which must
        // already exist.
        loadData();
    }
    
    
    /**
     * <b>function:</b>读取
     * Types 1, 82 and 92 select a job category; 7 and 86 select a city.
     */
    private void loadData(){
        
        // A missing extra (-1) or any unlisted value matches neither branch, so both lists stay
        // empty and the title is left as is.
        type = getIntent().getIntExtra("type", -1);
        
        if(type==1
                ||type==82
                ||type==92){
            
            loadCategories();
            
        }else if(type==7
                || type==86){

            loadCities();
            
        }
    }
    
    /**
     * <b>function:加载职能行类</b>
     */
    private void loadCategories(){
        
        titleView.setText(R.string.select_job_cls);        
        
        Map<String, Object> map = CategoryManager.getInstance().getCategoryData(); 
        // Without a "category" key the parent list stays empty, and the size check below then
        // leaves the sub list empty too.
        if(map.containsKey("category"))
            categoryItems.addAll((List<Map<String, Object>>) map.get("category"));
                
        categoryAdapter.notifyDataSetChanged();
        
        // The first parent is preselected so that a child tapped before any parent tap still
        // returns a pId and pName.
        if(categoryItems.size()>0){
            selectedName = categoryItems.get(0).get("name").toString();
            selectedId = categoryItems.get(0).get("id").toString();
            subCategoryItems.addAll((List<Map<String, Object>>)categoryItems.get(0).get("sub_category"));
            subCategoryAdapter.notifyDataSetChanged();
        }        
    }
    
    /**
     * <b>function:加载城市信息</b>
     */
    private void loadCities(){
        
        titleView.setText(R.string.select_city); 
        
        // City entries keep their children under "data" rather than "sub_category".
        categoryItems.addAll(CityManager.getInstance().getCities());
        categoryAdapter.notifyDataSetChanged();
        
        if(categoryItems.size()>0){
            selectedName = categoryItems.get(0).get("name").toString();
            selectedId = categoryItems.get(0).get("id").toString();
            subCategoryItems.addAll((List<Map<String, Object>>)categoryItems.get(0).get("data"));
            subCategoryAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void finish() {
        // Both the back button and a child selection go through finish(), so every exit runs the
        // transition below.
        super.finish();
        applyExitTransition();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();                
                break;

            default:
                break;
        }        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.boss_job_cls);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
        // The row comes from whichever list was tapped, and parent.getId() below tells the two
        // apart.
        Map<String, Object> item = (Map<String, Object>)parent.getAdapter().getItem(pos);
        
        switch (parent.getId()) {
            case R.id.boss_cls_list:
                
                selectedId = item.get("id").toString();
                selectedName = item.get("name").toString();
                
                categoryAdapter.setSelectedPosition(pos);
                categoryAdapter.notifyDataSetChanged();
                
                // Cleared before refilling so the previous parent's children don't remain. If type
                // matches neither branch, the sub list is left empty.
                subCategoryItems.clear();
                
                if(type==1
                    ||type==82
                    ||type==92){
                    
                    subCategoryItems.addAll((List<Map<String, Object>>)categoryItems.get(pos).get("sub_category"));
                    
                }else if(type==7
                    || type==86){
                    
                    subCategoryItems.addAll((List<Map<String, Object>>)categoryItems.get(pos).get("data"));
                    
                }                
                
                subCategoryAdapter.notifyDataSetChanged();
                
                break;

            case R.id.boss_cls_sub_list:
                
                Intent itnt = new Intent();
                itnt.putExtra("pName", selectedName);
                itnt.putExtra("pId", selectedId);
                itnt.putExtra("cId", item.get("id").toString());
                itnt.putExtra("cName", item.get("name").toString());
                // The result code is the type itself. A caller that opened the picker with type 86
                // receives resultCode 86 along with pId/pName from the current parent and
                // cId/cName from the tapped child.
                setResult(type, itnt);
                
                finish();
                break;
                
            default:
                break;
        }
    }
    
    
}
