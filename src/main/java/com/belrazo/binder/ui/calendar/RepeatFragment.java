/*
 * Lets the user edit a repeat rule held in a RepeatEntity taken from the fragment arguments, then
 * returns it as an activity result. onCreate unwraps the entity. After layout, showFrequencyUi
 * shows the interval row, the weekday list or the day-of-month grid for the current frequency
 * type, and rebuilds that control from the entity's selected days. The dialogs and item taps write
 * straight into that one entity and refresh the summary text, so the entity is the state they all
 * share. Confirm wraps it back under the same "RepeatEntity" key; cancel closes with no result.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.parceler.Parcels;

public class RepeatFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private static final String TAG = RepeatFragment.class.getSimpleName();
    private static int COLUMN_COUNT = 7; // 显示的列数
    private static int GRID_SPACING_DP = 1; // 格子间距(dp值)

    /**
     * frequencyTv shows the chosen frequency name, dayTv the interval wording and infoTv the
     * summary text; titleContainer's width also sizes the monthly grid cells.
     */
    private TextView frequencyTv, dayTv, infoTv;
    private RelativeLayout titleContainer, dailyContainer;

    private ListView weeklyListView;
    private WeeklyAdapter weeklyAdapter;
    /**
     * Rows for Sunday through Saturday in that order; list click positions index this list
     * directly, and it is rebuilt from the entity's selected days on each setup.
     */
    private List<Item> weeklyItems;

    private GridView monthlyGridView;
    private MonthlyAdapter monthlyAdapter;
    /**
     * Rows for days 1 to 31, indexed by grid position in the same way as the weekly rows.
     */
    private List<Item> monthlyItems;

    private RepeatEntity repeatEntity; // 要修改的数据实体
    private int selectedFreqType; // 当前选中的频率类型

    /**
     * 将选中的日期初始化为当天
     */
    private void initSelectDays() {
        // Days are stored as strings: for weekly, the weekday name from AndroidUtils.getWeekName,
        // which is also the weekly row title; for monthly, the day of month as a number string,
        // e.g. "15" on the 15th. Never and daily get an empty list.
        Calendar calendar = new GregorianCalendar();
        List<String> selectDays = new ArrayList<>();
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            // 当前日期
            selectDays.add(AndroidUtils.getWeekName(calendar.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            // 当前日期
            selectDays.add(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        repeatEntity.setSelectDays(selectDays);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandScape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Repeat);
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsBold(R.string.Confirm);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the two containers open the frequency and interval dialogs, and
        // the left and right text button ids, matching the Cancel and Confirm labels set in
        // getBarConfiguration, close the screen.
        int i = v.getId();
        if (i == R.id.title_container) {
            showFrequencyDialog();

        } else if (i == R.id.daily_container) {
            showIntervalDialog();

        } else if (R.id.btn_left_text == i) {
            cancel();

        } else if (R.id.btn_right_text == i) {
            confirm();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = super.getArguments();
        // Precondition: the arguments carry a wrapped entity under "RepeatEntity", the same key
        // that confirm writes back.
        repeatEntity = Parcels.unwrap(bundle.getParcelable("RepeatEntity"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // Controls are filled only after layout, because the monthly grid's cell width needs
        // titleContainer's measured width.
        refreshAfterLayout();
    }

    /**
     * 初始化每周ListView
     */
    private void setupWeeklyList() {
        // The adapter is created once and reused; each call clears and refills it, so repeated
        // frequency switches do not stack rows.
        if (weeklyAdapter == null) {
            weeklyAdapter = new WeeklyAdapter(getActivity());
        }
        weeklyAdapter.clear();

        if (weeklyItems == null) {
            weeklyItems = new ArrayList<Item>();
        }
        weeklyItems.clear();
        // With no selected-days list no rows are added; each row is checked when its weekday name
        // appears in the entity's selected days.
        if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.SUNDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.SUNDAY))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.MONDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.MONDAY))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.TUESDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.TUESDAY))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.WEDNESDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.WEDNESDAY))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.THURSDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.THURSDAY))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.FRIDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.FRIDAY))));
            weeklyItems.add(new Item(AndroidUtils.getWeekName(Calendar.SATURDAY), repeatEntity.getSelectDays().contains(AndroidUtils.getWeekName(Calendar.SATURDAY))));
        }

        weeklyAdapter.addAll(weeklyItems);
        weeklyListView.setAdapter(weeklyAdapter);
        weeklyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row, then rebuilds the whole selected-days list in
                // Sunday-to-Saturday order rather than appending, so the entity mirrors the rows.
                if (weeklyItems != null) {
                    weeklyItems.get(position).isSelect = !weeklyItems.get(position).isSelect;
                    if (weeklyAdapter != null) {
                        weeklyAdapter.notifyDataSetChanged();
                    }
                    // 选中的天
                    ArrayList<String> selectDays = new ArrayList<String>();
                    for (Item item : weeklyItems) {
                        if (item.isSelect) {
                            selectDays.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(selectDays);
                    updateInfoText();
                }
            }
        });

        // 更新listview高度
        int totalHeight = 0;
        // Each row is inflated and measured without constraints, so the list can be sized to show
        // every row at once.
        for (int i = 0; i < weeklyAdapter.getCount(); i++) {
            View childView = weeklyAdapter.getView(i, null, weeklyListView);
            childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += childView.getMeasuredHeight();
        }
        // Dividers sit only between rows: seven 48px rows with a 1px divider give 336 + 6 = 342px.
        ViewGroup.LayoutParams params = weeklyListView.getLayoutParams();
        // 需要加上分割线的高度
        params.height = totalHeight + (weeklyListView.getDividerHeight() * (weeklyListView.getCount() - 1));
        weeklyListView.setLayoutParams(params);
    }

    /**
     * 弹出频率选择框
     */
    private void showFrequencyDialog() {
        // Option order is an index contract: the current frequency type is passed as the checked
        // index and the tapped index is stored as the new type, so Never, Daily, Weekly and
        // Monthly must line up with the type values.
        String[] options = new String[]{
                getString(R.string.Never),
                getString(R.string.Daily),
                getString(R.string.Weekly),
                getString(R.string.Monthly)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(getString(R.string.Frequency));
        builder.setSingleChoiceItems(options, repeatEntity.getFreqType(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the current type only closes the dialog; a different type clears the
                // entity, seeds today as the selected day and redraws the matching controls.
                selectedFreqType = which;
                // 如果频率类别发生变化才通知显示UI
                if (selectedFreqType != repeatEntity.getFreqType()) {
                    repeatEntity.setFreqType(selectedFreqType);
                    repeatEntity.clear();
                    // 重新初始化当前日期为选中日期
                    initSelectDays();
                    showFrequencyUi(repeatEntity.getFreqType());
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 弹出间隔选择框
     */
    private void showIntervalDialog() {
        // Offers intervals 1 to 30; the checked index is the interval minus one and a tap stores
        // the index plus one, so tapping "3" (index 2) stores 3.
        String[] options = new String[30];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf(i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        // The title follows the type only for daily and weekly, the two types that show the
        // interval row.
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            builder.setTitle(getString(R.string.Daily));
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            builder.setTitle(getString(R.string.Weekly));
        }
        builder.setSingleChoiceItems(options, repeatEntity.getInterval() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                repeatEntity.setInterval(which + 1);

                updateIntervalText();
                updateInfoText();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Caps the dialog at 60% of the screen height reported by UIDevice, e.g. 2000px gives
        // 1200px; when the display metrics height is below that cap, the dialog wraps its content
        // instead.
        int curHeight = (int) (UIDevice.getScreenSize(getActivity()).height * 0.6);
        if (dm.heightPixels < curHeight) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    curHeight);
        }

        dialog.show();
    }


    /**
     * 列表中的一项及其选中状态
     */
    public class Item {
        /**
         * Weekday name or day-number string; it is copied into the entity's selected days while
         * the item is checked.
         */
        public String title;
        /**
         * Flipped in place by the list and grid click listeners and read by WeeklyAdapter to show
         * or hide the check image.
         */
        public boolean isSelect;

        public Item(String title, boolean isSelect) {
            this.title = title;
            this.isSelect = isSelect;
        }
    }

    /**
     * 更新间隔时间
     */
    private void updateIntervalText() {
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            // Uses the singular label for an interval of 1 and the formatted plural otherwise,
            // e.g. weekly with interval 3 fills number_Weeks with "3". Monthly and never leave
            // dayTv unchanged.
            if (repeatEntity.getInterval() == 1) {
                dayTv.setText(getString(R.string.Day));
            } else {
                dayTv.setText(getString(R.string.number_Days, String.valueOf(repeatEntity.getInterval())));
            }
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            if (repeatEntity.getInterval() == 1) {
                dayTv.setText(getString(R.string.Week));
            } else {
                dayTv.setText(getString(R.string.number_Weeks, String.valueOf(repeatEntity.getInterval())));
            }
        }
    }

    /**
     * 取消
     */
    private void cancel() {
        // Closes without a result, so edits made to the entity are not handed back.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * 确认
     */
    private void confirm() {
        if (repeatEntity == null) {
            return;
        }
        // Weekly and monthly rules need at least one selected day; with none, the tap is ignored
        // and the screen stays open.
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY
                || repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            // 要至少有一天
            if (repeatEntity.getSelectDays().size() <= 0) {
                return;
            }
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Written under the same key that onCreate reads, and returned with RESULT_OK.
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        data.putExtras(bundle);
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
    }

    /**
     * 更新提示文案
     */
    private void updateInfoText() {
        // The summary wording comes from BinderUtil, based on the entity's current state.
        infoTv.setText(BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity));
    }

    private void findViews(View v) {
        frequencyTv = (TextView) v.findViewById(R.id.frequency_tv);
        infoTv = (TextView) v.findViewById(R.id.info_tv);
        titleContainer = (RelativeLayout) v.findViewById(R.id.title_container);
        // Only the two containers get this fragment as click listener here; the list and grid get
        // item listeners in their setup methods.
        titleContainer.setOnClickListener(this);
        dailyContainer = (RelativeLayout) v.findViewById(R.id.daily_container);
        dailyContainer.setOnClickListener(this);
        dayTv = (TextView) v.findViewById(R.id.day_tv);

        weeklyListView = (ListView) v.findViewById(R.id.weekly_list_view);

        monthlyGridView = (GridView) v.findViewById(R.id.monthly_grid_view);

    }


    /**
     * 初始化月的表格
     */
    private void setupMonthlyGrid() {
        if (monthlyItems == null) {
            monthlyItems = new ArrayList<Item>();
        }
        monthlyItems.clear();
        // Always days 1 to 31, whatever the month length; nothing is added when the entity has no
        // selected-days list.
        for (int i = 1; i <= 31; i++) {
            if (repeatEntity != null && repeatEntity.getSelectDays() != null) {
                monthlyItems.add(new Item(String.valueOf(i), repeatEntity.getSelectDays().contains(String.valueOf(i))));
            }
        }
        // 表格的行数
        int rowCount = (int) Math.ceil((double) monthlyItems.size() / COLUMN_COUNT);
        // Cell width splits titleContainer's width into seven after removing six gaps: 720px wide
        // with 1dp as 2px gives (720 - 12) / 7 = 101px. The adapter is built only once, so later
        // calls keep the first width.
        int itemWidth = (titleContainer.getWidth() - UIDevice.dip2px(getActivity(), GRID_SPACING_DP) * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
        if (monthlyAdapter == null) {
            monthlyAdapter = new MonthlyAdapter(getActivity(), itemWidth);
        }
        monthlyAdapter.clear();
        monthlyAdapter.addAll(monthlyItems);
        monthlyGridView.setAdapter(monthlyAdapter);
        // Same toggle-and-rebuild as the weekly list, giving the selected days in ascending
        // numeric order.
        monthlyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (monthlyItems != null) {
                    monthlyItems.get(position).isSelect = !monthlyItems.get(position).isSelect;
                    if (monthlyAdapter != null) {
                        monthlyAdapter.notifyDataSetChanged();
                    }
                    // 选中的天
                    ArrayList<String> selectDays = new ArrayList<String>();
                    for (Item item : monthlyItems) {
                        if (item.isSelect) {
                            selectDays.add(item.title);
                        }
                    }
                    repeatEntity.setSelectDays(selectDays);
                    updateInfoText();
                }
            }
        });
        // 重设表格的高度
        int totalHeight = 0;
        // Every cell is taken to be as tall as the first one, so the height is that cell times the
        // row count (5 for 31 days at 7 per row), plus one spacing gap between each pair of rows.
        if (monthlyAdapter.getCount() > 0) {
            View childView = monthlyAdapter.getView(0, null, monthlyGridView);
            childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += childView.getMeasuredHeight() * rowCount;
        }
        ViewGroup.LayoutParams params = monthlyGridView.getLayoutParams();
        // 需要加上行间距的高度
        params.height = totalHeight + UIDevice.dip2px(getActivity(), GRID_SPACING_DP) * (rowCount - 1);
        monthlyGridView.setLayoutParams(params);
    }

    private void refreshAfterLayout() {
        // Posting to the grid delays the first draw until after layout, when titleContainer has a
        // real width for the grid cells.
        monthlyGridView.post(new Runnable() {
            @Override
            public void run() {
                if (repeatEntity != null) {
                    showFrequencyUi(repeatEntity.getFreqType());
                }
            }
        });
    }

    /**
     * key is a frequency type value. The interval row shows for daily and weekly, the weekday list
     * only for weekly and the day grid only for monthly. The setup methods run on every switch, so
     * the controls match the entity's current selected days; infoTv is cleared first and refilled
     * at the end.
     */
    private void showFrequencyUi(int key) {
        infoTv.setText("");
        if (key == RepeatEntity.FREQUENCY_TYPE_NEVER) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Never));
        } else if (key == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Daily));

            updateIntervalText();

        } else if (key == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            dailyContainer.setVisibility(View.VISIBLE);
            weeklyListView.setVisibility(View.VISIBLE);
            monthlyGridView.setVisibility(View.GONE);
            frequencyTv.setText(getString(R.string.Weekly));

            updateIntervalText();

            setupWeeklyList();

        } else if (key == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            dailyContainer.setVisibility(View.GONE);
            weeklyListView.setVisibility(View.GONE);
            monthlyGridView.setVisibility(View.VISIBLE);
            frequencyTv.setText(getString(R.string.Monthly));

            setupMonthlyGrid();
        }
        updateInfoText();
    }
}
