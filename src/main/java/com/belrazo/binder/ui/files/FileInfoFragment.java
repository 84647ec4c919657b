/*
 * Shows read-only details of one file. The arguments bundle carries a Parceler-wrapped value
 * object under "vo", which onCreate converts to a signature file or a plain file and hands to a
 * newly created presenter. Once the layout is inflated and its views are bound, the fragment
 * passes itself to the presenter, and showFileInfo fills in the name, uploader, type and creation
 * time. The bar shows a title and a Close button, and a click on the left bar text passes the
 * activity to UIDevice.destroyAdaptiveUI.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class FileInfoFragment extends MvpFragment<FileInfoContract.Presenter> implements View.OnClickListener, SimpleBarConfigurationFactory, FileInfoContract.View {

    private ImageView iconView;
    private TextView nameView;
    private TextView uploadedByView;
    private TextView typeView;
    private TextView createdView;
    private TextView modifiedView;

    /**
     * Get the file in arguments.
     */
    private BinderFile getFileFromArguments() {
        // Returns null when there are no arguments or when the "vo" entry unwraps to null, so the
        // presenter can be initialized with null.
        if (getArguments() == null) {
            return null;
        }

        Parcelable parcelObject = getArguments().getParcelable("vo");
        BinderFileVO binderFileVO = (BinderFileVO) Parcels.unwrap(parcelObject);
        if (binderFileVO != null) {
            // A sign file becomes a signature file, and every other value object becomes a plain
            // binder file.
            if (binderFileVO.isSignFile()) {
                return binderFileVO.toSignatureFile();
            } else {
                return binderFileVO.toBinderFile();
            }
        }

        return null;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.File_Info);
                barView.showLeftButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderFile binderFile = getFileFromArguments();
        // The presenter is built before any view exists and receives the file at once; the view is
        // attached later, in onViewCreated.
        mPresenter = new FileInfoPresenterImpl();
        mPresenter.initialize(binderFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
        this.uploadedByView = (TextView) view.findViewById(R.id.tv_uploaded_by);
        this.typeView = (TextView) view.findViewById(R.id.tv_type);
        this.createdView = (TextView) view.findViewById(R.id.tv_created);
        this.modifiedView = (TextView) view.findViewById(R.id.tv_modified);
        // The modified row stays hidden, because showFileInfo never fills it.
        this.modifiedView.setVisibility(View.GONE);

        // All views must be bound above before this call, because the presenter is handed this
        // fragment as its view and showFileInfo writes into those fields.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showFileInfo(BinderFile binderFile) {
        this.nameView.setText(BinderFileUtil.getFileName(binderFile));

        // Without a creator the uploader field is cleared rather than left with old text.
        if (binderFile.getCreator() != null) {
            this.uploadedByView.setText(binderFile.getCreator().getName());
        } else {
            this.uploadedByView.setText("");
        }

        // Set type
        String fileType = BinderFileUtil.getFileType(binderFile);
        // Null or empty type text falls back to the Unknown string.
        if (!TextUtils.isEmpty(fileType)) {
            this.typeView.setText(fileType);
        } else {
            this.typeView.setText(R.string.Unknown);
        }

        // Set created
        this.createdView.setText(DateFormatUtil.formatTime(binderFile.getCreatedTime()));
    }
}
