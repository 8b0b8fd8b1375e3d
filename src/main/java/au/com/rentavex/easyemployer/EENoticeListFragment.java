/*
 * Lists the current user's notices in a pull-to-refresh RecyclerView and opens a detail fragment
 * when one is tapped. onResume reads the user and the notice list from the notice manager and
 * registers as a listener, and onPause unregisters, so updates arrive only while the fragment is
 * resumed. A pull calls updateNotices, and recordsUpdated redraws the rows and stops the spinner
 * once the manager has finished loading. An empty list is drawn as one placeholder row. Unread
 * notices appear bold and in the unread colour, and opening one marks it read through the manager.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EENotice;
import au.com.rentavex.easyemployer.api.EENoticeManager;
import au.com.rentavex.easyemployer.api.EEUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EENoticeListFragment extends Fragment implements EEModuleManager.ModuleListener {
	/**
	 * The user's own list, fetched again on each resume; the adapter reads it directly, so changes
	 * the manager makes show up after notifyDataSetChanged.
	 */
	private ArrayList<EENotice> notices = null;
	/**
	 * Created in onResume, and needed before any row is bound.
	 */
	private DateFormat dateFormatter = null;
		
	private EENoticeManager noticeManager = null;
	private EEUser user = null;
	
	private RecyclerView   					listView 				= null;
	private SwipeRefreshLayout 				swipeRefreshLayout 		= null;
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {				 				
			EENoticeListFragment.this.onRefreshBegin();
		}
	};
	
	/**
	 * Holds the row's labels; only the notice_row layout fills lblFrom and lblDate, while the
	 * placeholder fills lblSubject alone.
	 */
	static class ListViewHolder extends RecyclerView.ViewHolder {
		TextView   lblFrom				= null;
		TextView   lblSubject			= null;
		TextView   lblDate				= null;

		public ListViewHolder(View itemView) {
			super(itemView);
		}
	}

	private RecyclerView.Adapter listAdapter = new  RecyclerView.Adapter() {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The view type is a layout resource id from getItemViewType, so it can be inflated
			// directly.
			View rootView = View.inflate(getActivity(), viewType, null);
			ListViewHolder viewHolder = new ListViewHolder(rootView);

			if (viewType == R.layout.notice_row) {
				viewHolder.lblSubject = (TextView) rootView.findViewById(R.id.lblSubject);
				viewHolder.lblDate = (TextView) rootView.findViewById(R.id.lblDate);
				viewHolder.lblFrom = (TextView) rootView.findViewById(R.id.lblDescription);
			} else {
				// The placeholder row gets its fixed "no notices" text once, here, because
				// onBindViewHolder returns early for it.
				viewHolder.lblSubject = (TextView) rootView.findViewById(R.id.textView1);
				viewHolder.lblSubject.setText(R.string.message_notices_empty);
			}
			return viewHolder;
		}


		@Override
		public int getItemViewType(int position){
			// Every position gets the same type: notice rows when any notices exist, otherwise the
			// one-line placeholder.
			return EENoticeListFragment.this.notices.size() > 0 ? R.layout.notice_row : R.layout.ee_detail_row_oneline;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder base_holder, int position) {
			ListViewHolder holder = (ListViewHolder)base_holder;

			// Only the placeholder row is shown when the list is empty, and it has nothing to
			// bind.
			if (EENoticeListFragment.this.notices.size() == 0){
				return;
			}

			final EENotice notice = EENoticeListFragment.this.notices.get(position);
			if (notice == null)
				return;


			// The click listener is set again on every bind, so a recycled row opens the notice it
			// now shows and not an earlier one.
			base_holder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View switchView) {
					EENoticeListFragment.this.onItemClick(notice);
				}
			});

			holder.lblSubject.setText(notice.getSubject());

			holder.lblDate.setText(EENoticeListFragment.this.dateFormatter.format(notice.getDateSent()));

			holder.lblFrom.setText(notice.getFromName());


			Resources res = EENoticeListFragment.this.getResources();

			int noticeColour;

			// Both branches set the typeface and colour, because a recycled holder keeps whatever
			// style the previous notice gave it.
			if (notice.isRead() == false) {
				holder.lblSubject.setTypeface(null, Typeface.BOLD);
				noticeColour = res.getColor(R.color.notice_unread);
			} else {
				holder.lblSubject.setTypeface(null, Typeface.NORMAL);
				noticeColour = res.getColor(R.color.notice_read);
			}

			holder.lblSubject.setTextColor(noticeColour);
			holder.lblDate.setTextColor(noticeColour);
			holder.lblFrom.setTextColor(noticeColour);

		}

		@Override
		public int getItemCount() {
			int count = EENoticeListFragment.this.notices != null ? EENoticeListFragment.this.notices.size() : 0;
			// An empty or null list reports one item so the placeholder row appears; three notices
			// give three rows, none give one.
			return count == 0 ? 1 : count;
		}
	};
	
	public ArrayList<EENotice> getNotices() {
		return notices;
	}

	public void setNotices(ArrayList<EENotice> notices) {
		this.notices = notices;
	}

	public DateFormat getDateFormatter() {
		return dateFormatter;
	}

	public void setDateFormatter(DateFormat dateFormatter) {
		this.dateFormatter = dateFormatter;
	}

	public EENoticeManager getNoticeManager() {
		return noticeManager;
	}

	public void setNoticeManager(EENoticeManager noticeManager) {
		this.noticeManager = noticeManager;
	}

	public EEUser getUser() {
		return user;
	}

	public void setUser(EEUser user) {
		this.user = user;
	}

	@Override
	public void recordsUpdated(EEModuleManager mgr) {
		// Every change redraws all rows, but the spinner stops only when the manager reports it is
		// no longer loading, so an update that arrives during a refresh leaves it running.
		this.listAdapter.notifyDataSetChanged();
		
		if (this.noticeManager.isLoading() == false) {
			onRefreshComplete();
		}
	}

	@Override
	public void notifyModuleErrorState(String reason, String title) {
		// A fragment with no activity cannot show a dialog, so the error is dropped.
		if (getActivity() == null)
			return;
		new AlertDialog.Builder(this.getActivity())
			.setTitle(title)
			.setMessage(reason)
			.create()
			.show();
	}
	
	private void onRefreshBegin() {
		// Nothing was sent (offline), so no reply will end the refresh.
		if (!this.noticeManager.updateNotices())
			onRefreshComplete();
	}
	
	private void onRefreshComplete() {
		// The layout exists only after onCreateView, so a callback that comes before it does
		// nothing.
		if (this.swipeRefreshLayout != null)
			this.swipeRefreshLayout.setRefreshing(false);
	}
		
	private void onItemClick(EENotice selectedNotice) {
		// The detail fragment is added on top of contentView and put on the back stack, so Back
		// removes it and shows the list again.
		FragmentManager fragMan = getFragmentManager();		
		EENoticeDetailFragment detailFragment = new EENoticeDetailFragment();
		detailFragment.setNotice(selectedNotice);
		detailFragment.setNoticeManager(this.noticeManager);
		
		FragmentTransaction transaction = fragMan.beginTransaction();		
		transaction.add(R.id.contentView, detailFragment, null);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
		
		// Only unread notices are sent to the manager, so reopening a read notice makes no call.
		if (selectedNotice.isRead() == false)
			EENoticeListFragment.this.noticeManager.markRead(selectedNotice);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notices_view, null);
		
		this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);		
		this.swipeRefreshLayout.setOnRefreshListener(this.refreshListener);
		// Lets the list be over-scrolled even when it is short, so a pull can start a refresh.
		this.swipeRefreshLayout.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		
		this.listView = (RecyclerView) rootView.findViewById(R.id.tableView);
		this.listView.setAdapter(this.listAdapter);
		this.listView.setLayoutManager(new LinearLayoutManager(getActivity()));

		return rootView;
	}

	@Override
	public void onResume() {
		// noticeManager must already be set; the user and the notices are read fresh here so the
		// list reflects the latest state.
		user = noticeManager.getUser();
		notices = user.getNotices();
		dateFormatter = new SimpleDateFormat();

		this.listAdapter.notifyDataSetChanged();
		// The listener is added after the redraw, and onPause removes it, so callbacks stop while
		// the fragment is paused.
		this.noticeManager.addListener(this);
		getActivity().setTitle(getString(R.string.lbl_notices));
		super.onResume();
	}
	
	@Override
	public void onPause() {
		this.noticeManager.removeListener(this);
		super.onPause();
	}		
}
