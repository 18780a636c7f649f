/*
 * Binds a list of Student records to card rows that show name, class, address, photo, a pick/drop
 * button and a nested guardian list. The constructor decodes one rounded placeholder that every
 * row's photo load reuses. Each MyHolder reads the adapter's context, list and listener, and sends
 * every click to one onClick that tells views apart by id. Tapping the name area or photo shows or
 * hides the guardian list, and tapping the address opens a map. Tapping the action button shows a
 * spinner and passes the row position to StudentClickListener; this adapter never changes the
 * Student itself.
 */
package com.calsabex.dbustracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.model.Student;

import java.util.ArrayList;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyHolder> {
    private ArrayList<Student> dataList;
    private Context context;
    /**
     * Built once here and shared by every row, so the placeholder resource is decoded once per
     * adapter rather than once per bind.
     */
    private RoundedBitmapDrawable circularBitmapDrawable;
    private StudentClickListener studentClickListener;

    public StudentAdapter(Context context, ArrayList<Student> data,
                          StudentClickListener studentClickListener) {
        this.dataList = data;
        this.studentClickListener = studentClickListener;
        this.context = context;
        Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this.context.getResources(), placeholder);
        circularBitmapDrawable.setAntiAlias(true);
        // The radius is in pixels of the decoded bitmap, so how round the corners look depends on
        // the placeholder image's size.
        circularBitmapDrawable.setCornerRadius(50);
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_bus_card, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * A non-static inner class, so its handlers can read the adapter's context, dataList and
     * studentClickListener directly.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView class_section;
        private TextView studentAddress;
        private ImageView image;
        private RecyclerView subGuardians;
        private Button studentAction;
        private ProgressBar studentActionProgress;

        MyHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            class_section = view.findViewById(R.id.class_section);
            studentAddress = view.findViewById(R.id.studentAddress);
            image = view.findViewById(R.id.image);
            subGuardians = view.findViewById(R.id.subGuardians);
            studentAction = view.findViewById(R.id.studentAction);
            studentActionProgress = view.findViewById(R.id.studentActionProgress);
            // These four views share this holder as their listener; onClick picks the action from
            // the clicked view's id.
            studentAction.setOnClickListener(this);
            studentAddress.setOnClickListener(this);
            image.setOnClickListener(this);
            view.findViewById(R.id.nameSectionContainer).setOnClickListener(this);
        }

        public void setData(Student student) {

            name.setText(student.getName());
            // The photo is centre-cropped first and then gets 14-pixel rounded corners, so the
            // rounding applies to the cropped frame.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(14));
            Glide.with(context).load(student.getImage()).
                    apply(requestOptions)
                    .placeholder(circularBitmapDrawable)
                    .into(image);
            class_section.setText(student.getClasss());
            studentAddress.setText(student.getAddress());
            // A spinner shown by an earlier action tap is hidden again each time the row is bound.
            studentActionProgress.setVisibility(View.INVISIBLE);
            // The pick/drop button only appears when the bus service status is exactly "ACTIVE";
            // any other status removes it from the layout with GONE.
            if (student.getBus_service_status().equals("ACTIVE")) {
                studentAction.setVisibility(View.VISIBLE);
                // A current location of "BUS" means the student is already on board, so the button
                // offers drop with the grey undo style; otherwise it offers pick.
                boolean isPicked = student.getCurrent_location().equals("BUS");
                studentAction.setTextColor(ContextCompat.getColor(context, isPicked ? R.color.grey : R.color.splashTitle));
                studentAction.setBackgroundResource(isPicked ? R.drawable.undo_button_background : R.drawable.picked_droped_bckgrnd);
                studentAction.setText(isPicked ? context.getString(R.string.drop_small) :
                        context.getString(R.string.pick_small));
            } else {
                studentAction.setVisibility(View.GONE);
            }

            // Build the combined guardian list once: main guardian followed by sub-guardians
            if (student.getGuardians() == null) {
                // The combined list is stored on the Student, so later binds reuse it instead of
                // adding the guardians again.
                student.setGuardians(new ArrayList<>());
                student.getGuardians().add(student.getGuardian());
                if (student.getGuardian().getSubguardians() != null)
                    student.getGuardians().addAll(student.getGuardian().getSubguardians());
            }

            // A new layout manager and adapter are set on each bind because a recycled holder may
            // still hold the guardians of the student it showed before.
            subGuardians.setLayoutManager(new LinearLayoutManager(context));
            subGuardians.setAdapter(new SubGuardianAdapter(context, student.getGuardians()));

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is NO_POSITION while the row is being removed or the layout is
            // pending. Each position-based branch below skips that case.
            int position = getAdapterPosition();
            switch (view.getId()) {
                case R.id.nameSectionContainer:
                case R.id.image:
                    // The name area and the photo both flip the guardian list between VISIBLE and
                    // GONE.
                    subGuardians.setVisibility(subGuardians.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                case R.id.phone1:
                    if (position != RecyclerView.NO_POSITION)
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dataList.get(position).getGuardian().getMobile_number(), null)));
                    break;
                case R.id.studentAddress:
                    if (position != RecyclerView.NO_POSITION) {
                        // The map opens only for students whose bus service is active; for other
                        // statuses the tap does nothing.
                        if (dataList.get(position).getBus_service_status().equals("ACTIVE")) {
                            String uri;
                            // A student on the bus is heading to the drop point, otherwise to the
                            // pickup point; for example lat 12.9 and long 77.5 give the query
                            // "12.9,77.5".
                            if (dataList.get(position).getCurrent_location().equals("BUS")) {
                                uri = dataList.get(position).getDrop_location_lat() + "," + dataList.get(position).getDrop_location_long();
                            } else {
                                uri = dataList.get(position).getPickup_location_lat() + "," + dataList.get(position).getPickup_location_long();
                            }
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/?q=" + uri)));
                        }
                    }
                    break;
                case R.id.studentAction:
                    if (position != RecyclerView.NO_POSITION) {
                        // The spinner stays visible until the row is bound again.
                        studentActionProgress.setVisibility(View.VISIBLE);
                        studentClickListener.onStudentClick(position);
                    }
                    break;
            }
        }
    }

    public interface StudentClickListener {
        void onStudentClick(int position);
    }
}
