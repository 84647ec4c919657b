package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Lists the checklist templates of the flow passed as "BinderFlowVO"; tapping one hands it to the
 * checklist screen below and goes back to it.
 */
public class ExistChecklistFragment extends MvpFragment<ExistChecklistPresenter> implements ExistChecklistView, AdapterView.OnItemClickListener {
    private final List<ChecklistTemplate> templates = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        mPresenter = new ExistChecklistPresenterImpl();
        mPresenter.initialize(flowVO != null ? flowVO.toBinderFlow() : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void setListData(List<ChecklistTemplate> result) {
        templates.clear();
        adapter.clear();
        if (result != null) {
            templates.addAll(result);
            for (ChecklistTemplate template : result) {
                adapter.add(template.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mPresenter != null) {
            mPresenter.onTemplateSelect(templates.get(position));
        }
        UIDevice.popFragment(getActivity());
    }
}
