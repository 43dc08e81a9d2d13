/*
 * Hosts the sign-in screens in a child container under a shared header with a back button, a title
 * and a logo. On first creation it adds SignChoiceFragment with the tag "sign_choice". After a
 * restore it finds that fragment again by tag. Child screens call the public setters to change the
 * header, the back button pops the child back stack, and activity results are passed on to the
 * choice fragment.
 */
package com.lormebex.sdk.fragment.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.utils.ResUtil;

/**
 * 登陆界面容器Fragment
 */
public class SignContainerFragment extends BasePassportFragment {

  /**
   * Public tag for this container.
   */
  public static final String FRAGMENT_TAG = "sign_container";

  private ImageView btnBack;
  private TextView tvTitle;
  private ImageView imLogo;

  /**
   * Kept so that onActivityResult can forward results to it.
   */
  private SignChoiceFragment signChoiceFragment;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View contentView =
        inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_container"), container, false);
    btnBack = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "btn_back"));
    tvTitle = (TextView)contentView.findViewById(ResUtil.getId(getActivity(), "title"));
    imLogo = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "log"));
    return contentView;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Pops the child manager's stack, where SignChoiceFragment pushes the sign-up and
        // password-change screens.
        getChildFragmentManager().popBackStack();
      }
    });



    // After recreation the child manager restores its fragments itself, so adding again would
    // stack a second choice screen; the existing one is looked up instead.
    if (savedInstanceState == null) {
      signChoiceFragment = new SignChoiceFragment();
      getChildFragmentManager().beginTransaction()
          .add(ResUtil.getId(getActivity(), "container"), signChoiceFragment, "sign_choice")
          .commit();
    } else {
      signChoiceFragment = (SignChoiceFragment) getChildFragmentManager().findFragmentByTag("sign_choice");
    }
  }

  /**
   * Like the other setters, this must only be called after onCreateView has bound the views, or it
   * throws NullPointerException.
   */
  public void setBackVisibility(int num) {
    btnBack.setVisibility(num);
  }

  public void setLogoVisibility(int num) {
    imLogo.setVisibility(num);
  }

  public void setLogo(int id) {
    imLogo.setImageResource(id);
  }

  public void setTitle(String title){
    tvTitle.setText(title);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is forwarded to the choice fragment, which offers it to Passport; the
    // superclass is not called here.
    signChoiceFragment.onActivityResult(requestCode, resultCode, data);
  }
}
