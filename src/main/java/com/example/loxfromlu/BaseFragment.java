package com.example.loxfromlu;

import android.support.v4.app.Fragment;

/**
 * Fragment的公共基类
 */
public class BaseFragment extends Fragment {
}
