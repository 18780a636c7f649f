/*
 * Shows one filtered view of a student list that it holds by reference, so updateStudent replaces
 * the entry for every holder of the same list. reFilter rebuilds the filtered copy that the
 * RecyclerView shows and reports its size as the tab title through StudentUpdateListener, which
 * the host context must implement. Tapping a row posts pick or drop for that student with the
 * stored token. On success the listener gets the bus flag and the returned student. On any failure
 * the row is redrawn unchanged.
 */
package com.calsabex.dbustracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.adapter.StudentAdapter;
import com.calsabex.dbustracker.helper.SharedPreferenceUtil;
import com.calsabex.dbustracker.model.Student;
import com.calsabex.dbustracker.network.ApiUtils;
import com.calsabex.dbustracker.network.BusService;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One student tab: "all", "picked" (on the bus) or "absent" (not ACTIVE), filtered from the list
 * that MainActivity shares with every tab. Pick/Drop goes to the API, whose answer is handed to
 * the StudentUpdateListener.
 */
public class StudentsFragment extends Fragment implements StudentAdapter.StudentClickListener {
    /**
     * TYPES and TITLES are parallel arrays. The index of type in TYPES picks the title string and
     * is also the tab position passed to setTabCount, so their order must match the tabs.
     */
    private static final String[] TYPES = {"all", "picked", "absent"};
    private static final int[] TITLES = {R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
    /**
     * type must be one of TYPES. Any other value matches no student in reFilter, and indexOf then
     * returns -1, so TITLES[-1] throws.
     */
    private String type;
    private ArrayList<Student> students;
    /**
     * The rows the adapter shows. The field is final, so the adapter keeps this same list, which
     * reFilter clears and refills in place.
     */
    private final ArrayList<Student> filtered = new ArrayList<>();
    private StudentAdapter studentAdapter;
    private StudentUpdateListener studentUpdateListener;
    private BusService busService;
    /**
     * Set when doneLoading arrives before the view exists, so that onCreateView can report the
     * load later.
     */
    private boolean loadPending;

    public static StudentsFragment newInstance(String type, ArrayList<Student> students) {
        StudentsFragment fragment = new StudentsFragment();
        fragment.type = type;
        fragment.students = students;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement StudentUpdateListener.
        studentUpdateListener = (StudentUpdateListener) context;
        // ApiUtils posts Retrofit callbacks to the main looper, so the callbacks below may touch
        // views directly.
        busService = ApiUtils.getClient().create(BusService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_students, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        studentAdapter = new StudentAdapter(getContext(), filtered, this);
        recyclerView.setAdapter(studentAdapter);
        // A pending load is reported now that the adapter exists. Otherwise only the filter and
        // the tab count are refreshed, because doneLoading calls reFilter itself.
        if (loadPending)
            doneLoading();
        else
            reFilter();
        return recyclerView;
    }

    /**
     * Loading ended: the tab refilters, and the "all" tab reports the new list. Before its view
     * exists the tab only notes it, and onCreateView reports it.
     */
    public void doneLoading() {
        // Recomputed on every call, so a call made after the view exists clears a stale pending
        // flag.
        loadPending = studentAdapter == null;
        if (loadPending)
            return;
        reFilter();
        // Only the all tab calls studentsUpdated; the picked and absent tabs just refilter.
        if (type.equals("all"))
            studentUpdateListener.studentsUpdated();
    }

    /**
     * Replaces every entry whose Integer id is equal to the student's id. With no match the list
     * is unchanged, but the tab still refilters.
     */
    public void updateStudent(Student student) {
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getId().equals(student.getId()))
                students.set(i, student);
        }
        reFilter();
    }

    public void reFilter() {
        // Before onCreateView there is no adapter to notify; onCreateView calls reFilter itself
        // once it has created one.
        if (studentAdapter == null)
            return;
        filtered.clear();
        for (Student student : students) {
            // Example: a student with current_location BUS and status ACTIVE appears in all and
            // picked. A student elsewhere with any other status appears in all and absent. A null
            // location or status throws here.
            if (type.equals("all")
                    || type.equals("picked") && student.getCurrent_location().equals("BUS")
                    || type.equals("absent") && !student.getBus_service_status().equals("ACTIVE"))
                filtered.add(student);
        }
        studentAdapter.notifyDataSetChanged();
        // Example: type picked gives index 1, so tab 1's title is TITLES[1] with the filtered
        // count put in by String.format.
        int position = Arrays.asList(TYPES).indexOf(type);
        studentUpdateListener.setTabCount(position, String.format(getString(TITLES[position]), filtered.size()));
    }

    @Override
    public void onStudentClick(final int position) {
        // Any location other than BUS means the tap is a pick; BUS means it is a drop.
        final boolean pick = !filtered.get(position).getCurrent_location().equals("BUS");
        // The stored api key value goes into the Authorization header as is; if no key is stored,
        // null is passed.
        String token = new SharedPreferenceUtil(getContext()).getStringPreference("api key", null);
        busService.updateStudent(token, filtered.get(position).getId(), pick ? "pick" : "drop").enqueue(new Callback<Student>() {
            @Override
            public void onResponse(Call<Student> call, Response<Student> response) {
                // Only a 2xx answer counts as success. The returned student is applied by the
                // listener, not here.
                if (response.isSuccessful()) {
                    // A pick puts the bus in PICKUP, a drop in DROP.
                    studentUpdateListener.updateBus(pick);
                    studentUpdateListener.studentUpdated(response.body());
                } else {
                    // Redraws the row from unchanged data, so it again shows the student as it was
                    // before the tap.
                    studentAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<Student> call, Throwable t) {
                studentAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Callbacks the host supplies. studentUpdated takes an API answer, and studentsUpdated follows
     * a finished load. updateBus gets true after a pick and false after a drop, and setTabCount
     * sets one tab's title.
     */
    public interface StudentUpdateListener {
        void studentUpdated(Student student);

        void studentsUpdated();

        void updateBus(boolean enable);

        void setTabCount(int position, String title);
    }
}
