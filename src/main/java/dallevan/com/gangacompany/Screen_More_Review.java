/*
 * Lists the reviews of one product whose id arrives as the "p_id" intent extra. onCreate sets up a
 * vertical list and starts list_more_review, which fetches the reviews and fills data_Reviews. It
 * then attaches Adapter_More_Review over that list, showing each reviewer's name and message. When
 * no review is collected, the list is hidden and a no-data label is shown instead.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallevan.com.gangacompany.Package.Package_Review;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_More_Review extends AppCompatActivity {

    RecyclerView rv_review;
    ArrayList<Package_Review> data_Reviews;
    Adapter_More_Review adapter_more_review;
    String Product_id;
    TextView tv_label_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_more_review);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, Product_id stays null, and the string concatenation in the request
            // then ends the URL with the text null.
            Product_id = bundle.getString("p_id");
        }

        data_Reviews = new ArrayList<>();

        rv_review = findViewById(R.id.rv_review);
        LinearLayoutManager layoutManage = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);

        rv_review.setLayoutManager(layoutManage);
        rv_review.setItemAnimator(new DefaultItemAnimator());

        tv_label_no_data = findViewById(R.id.tv_label_no_data);

        new list_more_review().execute();

        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps the list it is given rather than a copy and binds each Package_Review's user name and
     * message to one row.
     */
    public class Adapter_More_Review extends RecyclerView.Adapter<Adapter_More_Review.ViewHolder> {

        ArrayList<Package_Review> pkg_review;
        private Context context;

        public Adapter_More_Review(Context context, ArrayList packagelist) {
            this.context = context;
            this.pkg_review = packagelist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return pkg_review.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.itemView.setTag(pkg_review.get(position));

            final Package_Review pc = pkg_review.get(position);

            String user_name = pc.getUsername();
            String review_msg = pc.getReview_msg();

            holder.tv_user_name.setText(user_name);
            holder.tv_msg_review.setText(review_msg);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_user_name, tv_msg_review;

            public ViewHolder(View v) {
                super(v);

                tv_user_name = v.findViewById(R.id.tv_user_name);
                tv_msg_review = v.findViewById(R.id.tv_msg_review);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        }
    }

    /**
     * Fetches the reviews from the product's get_review endpoint. The reply is expected to be a
     * top-level JSON array of objects with "username" and "review_msg" strings.
     */
    private class list_more_review extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_More_Review.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String review_url = "https://shop-backend.example/web_service/get_review/" + Product_id;
            Log.d("review_url : ", review_url);

            responsestr = Common.callAPI(Screen_More_Review.this, review_url);

            Log.i("res_more_review", "res_more_review :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                JSONArray sub_array = new JSONArray(responsestr);

                // A missing key or malformed entry throws and stops the loop, keeping the reviews
                // parsed so far.
                for (int i = 0; i < sub_array.length(); i++) {
                    JSONObject jsonObject = sub_array.getJSONObject(i);
                    String username = jsonObject.getString("username");
                    String review_msg = jsonObject.getString("review_msg");

                    data_Reviews.add(new Package_Review(username, review_msg));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.dismiss();

            // The adapter is attached even after an error, so partial results still show.
            adapter_more_review = new Adapter_More_Review(Screen_More_Review.this, data_Reviews);
            rv_review.setAdapter(adapter_more_review);

            // The list counts as empty both for an empty reply array and for a failure before the
            // first review; a non-JSON reply, for example, hides the list and shows the label.
            if (data_Reviews.isEmpty()) {
                tv_label_no_data.setVisibility(View.VISIBLE);
                rv_review.setVisibility(View.GONE);
            }
        }
    }

}
