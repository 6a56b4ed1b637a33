/*
 * Stores and reads the check rows of a verification model through the app's content provider,
 * grouped by operation. insertVerificationModel makes sure an operation row exists for the code,
 * then writes every check of the model in one batch, numbered by sequence order.
 * getVerificationModelId, getCheckModelByPhase and deleteVerificationModelByOperation act on the
 * check rows of one operation through CHECK_MODELS_BY_OPERATION_URI, passing the operation code as
 * a selection argument. getCheckModelFromCursor turns the current cursor row back into a
 * CheckModel, reading stored booleans as integers. Provider failures surface as
 * ContentProviderException.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.ralroren.cobrainstallatori.data.contract.CheckModelContract;
import com.ralroren.cobrainstallatori.data.contract.OperationContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.CheckModel;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VerificationModelDAO {

   private static final String TAG = VerificationModelDAO.class.toString();

   /**
    * Inserisce un oggetto che modella la verifica in CheckModelTable
    *
    * @param operationCode
    * @param verificationModel
    * @throws ContentProviderException
    */
   public static void insertVerificationModel(
         Context context,
         final long operationCode,
         final VerificationModel verificationModel) throws ContentProviderException {

      // A null id means no operation row exists yet for this code, so one is created to give the
      // check rows below an operationId to point at.
      Integer operationId = OperationDAO.getOperationId(context, operationCode);

      if (operationId == null) {

         ContentValues operationCV = new ContentValues();
         operationCV.put(
               "operationCode",
               operationCode
         );

         Uri savedOperationUri = context.getContentResolver().insert(OperationContract.ALL_ELEMENTS_URI, operationCV);

         if (savedOperationUri == null) {

            throw new ContentProviderException(new StringBuilder()
                  .append("Failed to insert operation in Content Provider. Values : ")
                  .append(operationCV.toString())
                  .toString());

         }

         Log.i("Cobra Installatori", "Operation inserted : " + operationCV.toString());
         // The new row id is the last path segment of the returned Uri, narrowed to int to match
         // the Integer type OperationDAO returns.
         operationId = (int) ContentUris.parseId(savedOperationUri);
      }

      ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
      // The map's order is not relied on: its values are copied and sorted by ascending sequence,
      // so number follows sequence order. For example, sequences 30, 10 and 20 get numbers 3, 1
      // and 2.
      ArrayList<CheckModel> checkModels = new ArrayList<>(verificationModel.getCheckModelMap().values());
      Collections.sort(checkModels, new Comparator<CheckModel>() {
         @Override
         public int compare(CheckModel lhs, CheckModel rhs) {
            return lhs.getSequence() - rhs.getSequence();
         }
      });

      // number starts at 1 and counts rows in sorted order, whatever the sequence values
      // themselves are.
      int number = 1;
      ContentValues cV;
      ContentProviderOperation cPO;
      for (CheckModel c : checkModels) {
         cV = checkModelToCV(operationId, verificationModel.getVerificationModelId(), c, number++);

         cPO = ContentProviderOperation.newInsert(CheckModelContract.ALL_ELEMENTS_URI)
                                       .withValues(cV)
                                       .build();

         operationList.add(cPO);
      }

      try {

         // All inserts go to the provider authority in a single applyBatch call, and an empty
         // model gives an empty batch.
         context.getContentResolver().applyBatch("com.ralroren.cobrainstallatori.provider", operationList);

      } catch (RemoteException e) {

         // Both batch failures are logged and rethrown as the DAO's checked exception with the
         // original message, so callers handle a single exception type.
         LogWrapper.e(TAG, e.getLocalizedMessage());
         throw new ContentProviderException(e.getMessage());

      } catch (OperationApplicationException e) {
         LogWrapper.e(TAG, e.getLocalizedMessage());
         throw new ContentProviderException(e.getMessage());
      }

   }

   /**
    * Booleans are put in as Boolean values and read back by getCheckModelFromCursor as integers
    * greater than zero. operationId and verificationModelId tie each check to its operation and
    * its model.
    */
   private static ContentValues checkModelToCV(Integer operationId, String verificationModelId, CheckModel checkModel, int number) {
      ContentValues cV = new ContentValues();
      cV.put(
            "callBackOffice",
            checkModel.isCallBackOffice()
      );
      cV.put(
            "checkId",
            checkModel.getCheckId()
      );
      cV.put(
            "labelKey",
            checkModel.getLabelKey()
      );
      cV.put(
            "labelValue",
            checkModel.getLabelValue()
      );
      cV.put(
            "questionValue",
            checkModel.getQuestionValue()
      );
      cV.put(
            "operationId",
            operationId
      );
      cV.put(
            "optional",
            checkModel.isOptional()
      );
      cV.put(
            "sequence",
            checkModel.getSequence()
      );
      cV.put(
            "verificationModelId",
            verificationModelId
      );
      cV.put(
            "number",
            number
      );

      return cV;
   }

   /**
    * Recupera l'id del VerificationModel riferito alle check di una determinata operation.
    * Ritorna la prima incontrata
    *
    * @param operationCode
    * @return l'id se è stato trovato, null altrimenti.
    */
   public static String getVerificationModelId(
         final Context context,
         final long operationCode) throws ContentProviderException {

      // The selection is null, so the operation code reaches the provider for
      // CHECK_MODELS_BY_OPERATION_URI only through these args.
      String[] args = new String[]{String.valueOf(operationCode)};

      Cursor cursor = context.getContentResolver().query(
            CheckModelContract.CHECK_MODELS_BY_OPERATION_URI,
            null, null, args, null
      );
      if (cursor == null)
         throw new ContentProviderException("Error while getting verificationModelId for operationCode = " + operationCode);
      // The cursor is closed in finally on both the found and the not-found path, and only the
      // first row's verificationModelId is read.
      try {
         if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex("verificationModelId"));
         }
         return null;
      } finally {
         cursor.close();
      }
   }
   /**
    * Elimina tutte le CheckModel relative all'operation code passato.
    *
    * @param operationCode
    * @throws ContentProviderException
    */
   public static void deleteVerificationModelByOperation(Context context,String operationCode) throws ContentProviderException {

      final String[] args = new String[]{String.valueOf(operationCode)};

      // Only a count of -1 counts as failure; deleting zero rows is accepted and is still logged.
      if (context.getContentResolver().delete(CheckModelContract.CHECK_MODELS_BY_OPERATION_URI, null, args) == -1) {
         throw new ContentProviderException("Delete failed");
      }
      Log.d(TAG, "All checkModels for operation code =" + operationCode + " were deleted.");

   }

   /**
    * Recupera la {@link CheckModel} relativa a un'operazione, un tipo di check ed a un indice d'ordine.
    */
   public static CheckModel getCheckModelByPhase(final Context context, final long operationCode,
                                          final String checkId, final int sequence) {

      String selection = "checkId = ? AND sequence = ? ";

      // The arguments start with the operation code, as in getVerificationModelId, and are
      // followed by checkId and sequence for the two placeholders in selection.
      String[] selectionArgs = new String[]{String.valueOf(operationCode), checkId, String.valueOf(sequence)};

      Cursor cursor = context.getContentResolver().query(CheckModelContract.CHECK_MODELS_BY_OPERATION_URI, null, selection, selectionArgs, null);

      try {
         // Only the first matching row is returned, or null when no row matches; the cursor is
         // closed either way.
         if (cursor.moveToFirst()) {

            return getCheckModelFromCursor(cursor, operationCode);

         }

         return null;
      } finally {
         cursor.close();
      }

   }

   /**
    * Reads the row the cursor currently points at and does not move it, so the caller must
    * position it first. operationCode comes from the argument rather than from a column, and
    * verificationModelId is not copied into the result.
    */
   public static CheckModel getCheckModelFromCursor(Cursor cursor, long operationCode) {
      CheckModel checkModel = new CheckModel();
      checkModel.setOperationCode(operationCode);
      checkModel.setCallBackOffice(
            cursor.getInt(cursor.getColumnIndex("callBackOffice")) > 0
      );
      checkModel.setCheckId(
            cursor.getString(cursor.getColumnIndex("checkId"))
      );
      checkModel.setLabelKey(cursor.getString(
            cursor.getColumnIndex("labelKey"))
      );
      checkModel.setLabelValue(
            cursor.getString(cursor.getColumnIndex("labelValue"))
      );
      checkModel.setQuestionValue(
            cursor.getString(cursor.getColumnIndex("questionValue"))
      );
      checkModel.setOptional(
            cursor.getInt(cursor.getColumnIndex("optional")) > 0
      );
      checkModel.setSequence(
            cursor.getInt(cursor.getColumnIndex("sequence"))
      );
      checkModel.setNumber(
            cursor.getInt(cursor.getColumnIndex("number"))
      );

      return checkModel;
   }
}
