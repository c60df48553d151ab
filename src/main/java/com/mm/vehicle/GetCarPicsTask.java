/*
 * Searches cars by plate number on a background call and hands the list to a listener. With no
 * service stub or an empty number, it returns an empty list without contacting the server.
 */
package com.mm.vehicle;

import android.app.Activity;

import com.google.inject.Inject;
import com.mm.common.ProgressRoboAsyncTask;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.module.IDssServiceStub;

import java.util.ArrayList;
import java.util.List;

public class GetCarPicsTask extends ProgressRoboAsyncTask<List<Car>>
{

    @Inject
    private IDssServiceStub mServiceStub;

    private String mCarNumber = "";
    private ITaskResult mTaskResult = null;

    public interface ITaskResult
    {
        public void onSuccess(List<Car> car);
    }

    protected GetCarPicsTask(Activity context, String carNumber, ITaskResult listener)
    {
        super(context);
        mCarNumber = carNumber;
        mTaskResult = listener;
    }

    @Override
    public List<Car> call() throws Exception
    {
        return (mServiceStub == null || mCarNumber == null || mCarNumber.equals("")) ? new ArrayList<Car>() : mServiceStub.searchCarInfo(mCarNumber);
    }

    @Override
    protected void onSuccess(final List<Car> result) throws Exception
    {
        super.onSuccess(result);
        if (mTaskResult != null)
        {
            // Runs after the superclass handling and only when a listener was given;
            // CarParkingActivity ignores empty lists.
            mTaskResult.onSuccess(result);
        }
    }

}
