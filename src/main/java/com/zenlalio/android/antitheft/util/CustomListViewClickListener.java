package com.zenlalio.android.antitheft.util;

import android.view.View;

class CustomListViewClickListener implements View.OnClickListener
{
  final CustomListView listView;

  CustomListViewClickListener(CustomListView listView)
  {
    this.listView = listView;
  }

  // Moves the list view to state 1, unless it is already there or the checked other state is 2.
  @Override
  public void onClick(View v)
  {
    // Clicks do nothing while the list view is disabled, and onStateChanged runs only when state
    // actually moves to 1.
    if (this.listView.enabled)
    {
      if (this.listView.checkOtherState)
      {
        if ((this.listView.state != 1) && (this.listView.otherState != 2))
        {
          this.listView.state = 1;
          this.listView.onStateChanged();
        }
      }
      else if (this.listView.state != 1)
      {
        this.listView.state = 1;
        this.listView.onStateChanged();
      }
    }
  }
}
