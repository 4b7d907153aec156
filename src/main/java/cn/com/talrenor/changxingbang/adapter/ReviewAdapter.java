/*
 * Shows customer reviews for ReviewActivity, one row per entry in the ReviewEntity's list, with
 * name, time, first and second review and user name. A row whose second review is empty shows a
 * submit button. That button opens ReviewBoosActivity for a result with request code 101, passing
 * the review id and the row position as extras. Once a second review is present, the button is
 * hidden.
 */
package cn.com.talrenor.changxingbang.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.activity.ReviewActivity;
import cn.com.talrenor.changxingbang.activity.ReviewBoosActivity;
import cn.com.talrenor.changxingbang.entity.ReviewEntity;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.StringUtils;

public class ReviewAdapter extends BaseAdapter {
    private ReviewActivity context;
    private ReviewEntity reviewEntity;


    public ReviewAdapter(ReviewActivity context,ReviewEntity reviewEntity) {
        this.context=context;
        this.reviewEntity = reviewEntity;
    }

    @Override
    public int getCount() {
        // There are no rows when the entity or its list is null.
        return reviewEntity==null || reviewEntity.getmReviewEntities()==null ? 0:reviewEntity.getmReviewEntities().size();
    }

    @Override
    public Object getItem(int position) {
        return reviewEntity.getmReviewEntities().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The review's string id is parsed to a long, which throws NumberFormatException for a
        // non-numeric id.
        return Long.parseLong(reviewEntity.getmReviewEntities().get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        L.i("..........getView");
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ls_it_review, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.time);
            viewHolder.review1Txt = (TextView) convertView.findViewById(R.id.review1);
            viewHolder.review2Txt = (TextView) convertView.findViewById(R.id.review2);
            viewHolder.review3Txt = (TextView) convertView.findViewById(R.id.review3);
            viewHolder.submit = (TextView) convertView.findViewById(R.id.submit);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set again on each bind because a recycled row still shows the text of the
        // previous position.
        viewHolder.nameTxt.setText(reviewEntity.getmReviewEntities().get(position).getName());
        viewHolder.timeTxt.setText(reviewEntity.getmReviewEntities().get(position).getTimeStr());
        viewHolder.review1Txt.setText(reviewEntity.getmReviewEntities().get(position).getFirstReview());
        viewHolder.review2Txt.setText(reviewEntity.getmReviewEntities().get(position).getTwoReview());
        viewHolder.nickName.setText(reviewEntity.getmReviewEntities().get(position).getUserName());

        // The listener captures the final position it was bound for; binding a recycled view again
        // replaces it with one for the new position.
        viewHolder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReviewBoosActivity.class);
                intent.putExtra("id", reviewEntity.getmReviewEntities().get(position).getId());
                intent.putExtra("position", position);
                // The result comes back to ReviewActivity with request code 101, along with the id
                // and position extras sent here.
                context.startActivityForResult(intent, 101);
            }
        });
        String review2 = reviewEntity.getmReviewEntities().get(position).getTwoReview();
        // Both branches set the visibility, so a recycled row never keeps the button state of its
        // previous review; an empty second review shows the button.
        if (StringUtils.isNotEmpty(review2)) {
            viewHolder.submit.setVisibility(View.GONE);
        } else {
            viewHolder.submit.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameTxt, timeTxt, review1Txt, review2Txt, review3Txt, submit, nickName;

    }


}
