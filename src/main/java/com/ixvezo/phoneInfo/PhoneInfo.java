/*
 * Exposes device and GPU details through one lazily created shared instance. Each getter forwards
 * to the current CustomPlayerActivity or to the GPUInfo singleton and returns its value; only the
 * core count is converted to a string. Nothing is cached here, so each call reads the source at
 * that moment.
 */
package com.ixvezo.phoneInfo;

import com.ixvezo.dzfs.CustomPlayerActivity;

public class PhoneInfo {
	
	private static PhoneInfo mSingleton = null;
	
	public static PhoneInfo getSingleton()
    {
        // Created on first call without locking; later calls return the same instance.
        if (mSingleton == null)
        {
        	mSingleton = new PhoneInfo();
        }
        return mSingleton;
    }
	
	public CustomPlayerActivity getCustomPlayerActivity() {
		// The cast throws ClassCastException if getActivity returns anything other than a
		// CustomPlayerActivity.
		return (CustomPlayerActivity)CustomPlayerActivity.getActivity();
	}
	
	public String getPhoneIMEI() {
		return getCustomPlayerActivity().getPhoneIMEI();
	}
	
	public String getPhoneModel() {
		return getCustomPlayerActivity().getPhoneModel();
	}
	
	public String getSystemVersion() {
		return getCustomPlayerActivity().getSystemVersion();
	}
	
	public String getPhoneMac() {
		return getCustomPlayerActivity().getPhoneMac();
	}
	
	public String getPhoneIP() {
		return getCustomPlayerActivity().getPhoneIP();
	}
	
	public String getNetType() {
		return getCustomPlayerActivity().getNetType();
	}
	
	public String getCpuFreq() {
		return getCustomPlayerActivity().getCpuFreq();
	}
	
	public String getCpuVersion() {
		return getCustomPlayerActivity().getCpuVersion();
	}
	
	public String getAvailableRomMemroy() {
		return getCustomPlayerActivity().getAvailableRomMemroy();
	}
	public String getTotalInternalMemorySize() {
		return getCustomPlayerActivity().getTotalInternalMemorySize();
	}
	
	public String getAvailableSDCardMemory() {
		return getCustomPlayerActivity().getAvailableSDCardMemory();
	}
	
	public String getTotalSDCardMemory() {
		return getCustomPlayerActivity().getTotalSDCardMemory();
	}
	
	public String getCarrier() {
		return getCustomPlayerActivity().getCarrier();
	}
	
	public String getResolution() {
		return getCustomPlayerActivity().getResolution();
	}
	
	public String getNumCores() {
		return String.valueOf(getCustomPlayerActivity().getNumCores());
	}
	
	public String getBrandName() {
		return getCustomPlayerActivity().getBrandName();
	}
	
	public String getTotalMemorySize() {
		// Forwards to getTotalMemory on the activity despite the different name.
		return getCustomPlayerActivity().getTotalMemory();
	}
	
	public String getCpu() {
		return getCustomPlayerActivity().getCpu();
	}
	public String getAvailMemory() {
		return getCustomPlayerActivity().getAvailMemory();
	}
	
	public String getGPUType() {
		// This getter and the next five read from GPUInfo rather than the activity.
		return GPUInfo.getInstance().getGpuType();
	}
	
	public String getGPUFreq() {
		return GPUInfo.getInstance().getGpuFreq();
	}
	
	public String getGPUCoreNum() {
		return GPUInfo.getInstance().getGpuCoreNum();
	}
	
	public String getOpenGL_Renderer() {
		return GPUInfo.getInstance().getOpenGL_Renderer();
	}
	
	public String getOpenGL_Vendor() {
		return GPUInfo.getInstance().getOpenGL_Vendor();
	}
	
	public String getOpenGL_Version() {
		return GPUInfo.getInstance().getOpenGL_Version();
	}
	
	public String getLinuxCore_Ver() {
		return getCustomPlayerActivity().getLinuxCore_Ver();
	}
	
	public String getBaseBand() {
		return getCustomPlayerActivity().getBaseBand();
	}
}
