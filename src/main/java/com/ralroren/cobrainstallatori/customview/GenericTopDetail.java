/*
 * Fills a detail header layout with the fields of one operation record, taking either an
 * uninstallation, a maintenance, a failed installation, a generic operation or a planned action.
 * Each setter first looks up its child views by id in the already inflated layout, stores them in
 * the fields, and then writes each value into its view. Missing values are handled in two ways:
 * identification fields are shown empty, while optional lines are removed with GONE so they take
 * no space. The operation place becomes an icon plus label, and a null argument leaves the view
 * unchanged.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.PlannedAction;
import com.ralroren.cobrainstallatori.model.failedinstallations.FailedInstallation;
import com.ralroren.cobrainstallatori.model.maintenances.Maintenance;
import com.ralroren.cobrainstallatori.model.uninstallations.Uninstallation;

/**
 * Compound view whose children come from layout XML; it creates none itself, so every setter works
 * only after children with the expected ids exist in its hierarchy, otherwise a lookup returns
 * null and the following setText throws a NullPointerException.
 */
public class GenericTopDetail extends LinearLayout {

    /**
     * Child view references, looked up again on every setter call rather than once after
     * inflation, so whichever setter is called first still finds its views.
     */
    private TextView plate;
    private TextView model;
    private TextView companyName;
    private TextView productName;
    private TextView operationTypeDescription;
    private TextView externalDossierId;
    private TextView factoryKitCode;
    private LinearLayout operationPlaceContainer;
    private ImageView operationPlaceIcon;
    private TextView operationPlaceLbl;
    private TextView installationSite;
    private TextView serialNumber;

    public GenericTopDetail(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from XML; the children declared inside the tag
     * are added only after this constructor returns, so a lookup here would find none.
     */
    public GenericTopDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows an uninstallation, including its serial number; a null argument is ignored and leaves
     * whatever an earlier call displayed.
     */
    public void setUninstallatioDetail(Uninstallation uninstallation) {
        if (uninstallation != null) {
            // Looks up all twelve child views, serial number included; any id absent from the
            // layout yields null here and a NullPointerException at its first use below.
            plate = (TextView) findViewById(R.id.op_plate);
            model = (TextView) findViewById(R.id.op_model);
            companyName = (TextView) findViewById(R.id.company_name);
            productName = (TextView) findViewById(R.id.product_name);
            operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
            externalDossierId = (TextView) findViewById(R.id.externalDossierId);
            factoryKitCode = (TextView) findViewById(R.id.op_factorykitcode);
            serialNumber = (TextView) findViewById(R.id.serial_number);
            operationPlaceContainer = (LinearLayout) findViewById(R.id.operationPlaceContainer);
            operationPlaceIcon = (ImageView) findViewById(R.id.operationPlaceIcon);
            operationPlaceLbl = (TextView) findViewById(R.id.operationPlaceLbl);
            installationSite = (TextView) findViewById(R.id.installationSite);

            // Plate and model stay visible and become empty on null, so the header keeps its
            // layout; for example a null plate with a model set shows a blank plate next to the
            // model text.
            plate.setText(uninstallation.getPlateNumber() != null ? uninstallation.getPlateNumber() : "");

            model.setText(uninstallation.getModel() != null ? uninstallation.getModel() : "");

            // Optional lines are toggled both ways, VISIBLE when set and GONE when null, so
            // reusing this view for another record cannot leave a line hidden by an earlier
            // record.
            if (uninstallation.getCompanyName()!=null) {
                companyName.setVisibility(View.VISIBLE);
                companyName.setText(uninstallation.getCompanyName());
            } else {
                companyName.setVisibility(View.GONE);
            }

            if (uninstallation.getProductName()!=null) {
                productName.setVisibility(View.VISIBLE);
                productName.setText(uninstallation.getProductName());
            } else {
                productName.setVisibility(View.GONE);
            }

            if (uninstallation.getOperationTypeDescription()!=null) {
                operationTypeDescription.setVisibility(View.VISIBLE);
                operationTypeDescription.setText(uninstallation.getOperationTypeDescription());
            } else {
                operationTypeDescription.setVisibility(View.GONE);
            }

            // A null place hides the whole container, icon and label together; otherwise the
            // container is made visible before the switch picks its content.
            if (uninstallation.getOperationPlace() != null) {
                operationPlaceContainer.setVisibility(VISIBLE);
                // Switching on a null enum would throw a NullPointerException, which the
                // surrounding null check prevents.
                switch (uninstallation.getOperationPlace()) {
                    case HOME:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_home);
                        // Home is shown by icon alone; the label is cleared so no workshop text
                        // remains from a previous record.
                        operationPlaceLbl.setText("");
                        break;
                    case WORKSHOP:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_test);
                        // The label text is read from the string resources through the context
                        // returned by CobraApplication.context(), not through this view's own
                        // context.
                        operationPlaceLbl.setText(CobraApplication.context().getString(R.string.workshop));
                        break;
                    default:
                        // Any place other than HOME and WORKSHOP aborts the whole update with an
                        // IllegalArgumentException; views written earlier in this call keep their
                        // new values while the installation site, dossier id, kit code and serial
                        // number keep the old ones.
                        throw new IllegalArgumentException(uninstallation.getOperationPlace() + " unknown");
                }
            } else {
                operationPlaceContainer.setVisibility(GONE);
            }

            // Installation site follows the same visible-or-gone rule as the company and product
            // lines.
            if (uninstallation.getInstallationSite() != null) {
                installationSite.setVisibility(VISIBLE);
                installationSite.setText(uninstallation.getInstallationSite());
            } else {
                installationSite.setVisibility(GONE);
            }

            // These three always stay visible and fall back to an empty string, like plate and
            // model.
            externalDossierId.setText(uninstallation.getExternalDossierId() != null ? uninstallation.getExternalDossierId() : "");
            factoryKitCode.setText(uninstallation.getFactoryKitCode() != null ? uninstallation.getFactoryKitCode() : "");
            serialNumber.setText(uninstallation.getserialNumber() != null ? uninstallation.getserialNumber() : "");
        }
    }

    /**
     * Shows a maintenance using the same field mapping, visibility rules and place handling as
     * setUninstallatioDetail, including the serial number; a null argument does nothing.
     */
    public void setMaintenanceDetail(Maintenance maintenance) {
        if (maintenance != null) {
            // Lookups are repeated here so this setter works even when it is the first one called
            // on the view.
            plate = (TextView) findViewById(R.id.op_plate);
            model = (TextView) findViewById(R.id.op_model);
            companyName = (TextView) findViewById(R.id.company_name);
            productName = (TextView) findViewById(R.id.product_name);
            operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
            externalDossierId = (TextView) findViewById(R.id.externalDossierId);
            factoryKitCode = (TextView) findViewById(R.id.op_factorykitcode);
            serialNumber = (TextView) findViewById(R.id.serial_number);
            operationPlaceContainer = (LinearLayout) findViewById(R.id.operationPlaceContainer);
            operationPlaceIcon = (ImageView) findViewById(R.id.operationPlaceIcon);
            operationPlaceLbl = (TextView) findViewById(R.id.operationPlaceLbl);
            installationSite = (TextView) findViewById(R.id.installationSite);

            plate.setText(maintenance.getPlateNumber() != null ? maintenance.getPlateNumber() : "");

            model.setText(maintenance.getModel() != null ? maintenance.getModel() : "");

            if (maintenance.getCompanyName()!=null) {
                companyName.setVisibility(View.VISIBLE);
                companyName.setText(maintenance.getCompanyName());
            } else {
                companyName.setVisibility(View.GONE);
            }

            if (maintenance.getProductName()!=null) {
                productName.setVisibility(View.VISIBLE);
                productName.setText(maintenance.getProductName());
            } else {
                productName.setVisibility(View.GONE);
            }

            if (maintenance.getOperationTypeDescription()!=null) {
                operationTypeDescription.setVisibility(View.VISIBLE);
                operationTypeDescription.setText(maintenance.getOperationTypeDescription());
            } else {
                operationTypeDescription.setVisibility(View.GONE);
            }

            if (maintenance.getOperationPlace() != null) {
                operationPlaceContainer.setVisibility(VISIBLE);
                // Same two-place switch: any other value throws before the site, dossier id, kit
                // code and serial number are written.
                switch (maintenance.getOperationPlace()) {
                    case HOME:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_home);
                        operationPlaceLbl.setText("");
                        break;
                    case WORKSHOP:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_test);
                        operationPlaceLbl.setText(CobraApplication.context().getString(R.string.workshop));
                        break;
                    default:
                        throw new IllegalArgumentException(maintenance.getOperationPlace() + " unknown");
                }
            } else {
                operationPlaceContainer.setVisibility(GONE);
            }

            if (maintenance.getInstallationSite() != null) {
                installationSite.setVisibility(VISIBLE);
                installationSite.setText(maintenance.getInstallationSite());
            } else {
                installationSite.setVisibility(GONE);
            }

            // Empty-string fallback again, serial number included.
            externalDossierId.setText(maintenance.getExternalDossierId() != null ? maintenance.getExternalDossierId() : "");
            factoryKitCode.setText(maintenance.getFactoryKitCode() != null ? maintenance.getFactoryKitCode() : "");
            serialNumber.setText(maintenance.getserialNumber() != null ? maintenance.getserialNumber() : "");
        }
    }

    /**
     * Shows a planned action by first applying the generic operation fields and then adding the
     * serial number, which setOperation never writes.
     */
    public void setPlannedAction(PlannedAction plannedAction) {
        // Called before the null check because setOperation already ignores null; the
        // PlannedAction is passed as an Operation, so every field except the serial number comes
        // from that shared code.
        setOperation(plannedAction);
        if (plannedAction != null) {
            // Only the serial view is looked up here, since setOperation has already fetched the
            // others.
            serialNumber = (TextView) findViewById(R.id.serial_number);
            serialNumber.setText(plannedAction.getserialNumber() != null ? plannedAction.getserialNumber() : "");
        }
    }

    /**
     * Shows any Operation with the same rules as the other setters, except that it neither looks
     * up nor writes the serial number, so on its own it leaves that view showing whatever it held
     * before.
     */
    public void setOperation(Operation operation) {
        if (operation != null) {
            plate = (TextView) findViewById(R.id.op_plate);
            model = (TextView) findViewById(R.id.op_model);
            companyName = (TextView) findViewById(R.id.company_name);
            productName = (TextView) findViewById(R.id.product_name);
            operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
            externalDossierId = (TextView) findViewById(R.id.externalDossierId);
            factoryKitCode = (TextView) findViewById(R.id.op_factorykitcode);
            operationPlaceContainer = (LinearLayout) findViewById(R.id.operationPlaceContainer);
            operationPlaceIcon = (ImageView) findViewById(R.id.operationPlaceIcon);
            operationPlaceLbl = (TextView) findViewById(R.id.operationPlaceLbl);
            installationSite = (TextView) findViewById(R.id.installationSite);

            plate.setText(operation.getPlateNumber() != null ? operation.getPlateNumber() : "");

            model.setText(operation.getModel() != null ? operation.getModel() : "");

            if (operation.getCompanyName()!=null) {
                companyName.setVisibility(View.VISIBLE);
                companyName.setText(operation.getCompanyName());
            } else {
                companyName.setVisibility(View.GONE);
            }

            if (operation.getProductName()!=null) {
                productName.setVisibility(View.VISIBLE);
                productName.setText(operation.getProductName());
            } else {
                productName.setVisibility(View.GONE);
            }

            if (operation.getOperationTypeDescription()!=null) {
                operationTypeDescription.setVisibility(View.VISIBLE);
                operationTypeDescription.setText(operation.getOperationTypeDescription());
            } else {
                operationTypeDescription.setVisibility(View.GONE);
            }

            if (operation.getOperationPlace() != null) {
                operationPlaceContainer.setVisibility(VISIBLE);
                // Same two-place switch; an unknown value throws before the installation site,
                // dossier id and kit code are written.
                switch (operation.getOperationPlace()) {
                    case HOME:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_home);
                        operationPlaceLbl.setText("");
                        break;
                    case WORKSHOP:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_test);
                        operationPlaceLbl.setText(CobraApplication.context().getString(R.string.workshop));
                        break;
                    default:
                        throw new IllegalArgumentException(operation.getOperationPlace() + " unknown");
                }
            } else {
                operationPlaceContainer.setVisibility(GONE);
            }

            if (operation.getInstallationSite() != null) {
                installationSite.setVisibility(VISIBLE);
                installationSite.setText(operation.getInstallationSite());
            } else {
                installationSite.setVisibility(GONE);
            }

            // Last writes of this method; the serial number is left to callers such as
            // setPlannedAction.
            externalDossierId.setText(operation.getExternalDossierId() != null ? operation.getExternalDossierId() : "");
            factoryKitCode.setText(operation.getFactoryKitCode() != null ? operation.getFactoryKitCode() : "");
        }
    }

    /**
     * Shows a failed installation with the same mapping as setUninstallatioDetail, serial number
     * included; a null argument does nothing.
     */
    public void setFailedInstallationDetail(FailedInstallation failedInstallation) {
        if (failedInstallation != null) {
            plate = (TextView) findViewById(R.id.op_plate);
            model = (TextView) findViewById(R.id.op_model);
            companyName = (TextView) findViewById(R.id.company_name);
            productName = (TextView) findViewById(R.id.product_name);
            operationTypeDescription = (TextView) findViewById(R.id.operation_type_description);
            externalDossierId = (TextView) findViewById(R.id.externalDossierId);
            factoryKitCode = (TextView) findViewById(R.id.op_factorykitcode);
            serialNumber = (TextView) findViewById(R.id.serial_number);
            operationPlaceContainer = (LinearLayout) findViewById(R.id.operationPlaceContainer);
            operationPlaceIcon = (ImageView) findViewById(R.id.operationPlaceIcon);
            operationPlaceLbl = (TextView) findViewById(R.id.operationPlaceLbl);
            installationSite = (TextView) findViewById(R.id.installationSite);

            plate.setText(failedInstallation.getPlateNumber() != null ? failedInstallation.getPlateNumber() : "");

            model.setText(failedInstallation.getModel() != null ? failedInstallation.getModel() : "");

            if (failedInstallation.getCompanyName()!=null) {
                companyName.setVisibility(View.VISIBLE);
                companyName.setText(failedInstallation.getCompanyName());
            } else {
                companyName.setVisibility(View.GONE);
            }

            if (failedInstallation.getProductName()!=null) {
                productName.setVisibility(View.VISIBLE);
                productName.setText(failedInstallation.getProductName());
            } else {
                productName.setVisibility(View.GONE);
            }

            if (failedInstallation.getOperationTypeDescription()!=null) {
                operationTypeDescription.setVisibility(View.VISIBLE);
                operationTypeDescription.setText(failedInstallation.getOperationTypeDescription());
            } else {
                operationTypeDescription.setVisibility(View.GONE);
            }

            if (failedInstallation.getOperationPlace() != null) {
                operationPlaceContainer.setVisibility(VISIBLE);
                // An unknown place throws here too, leaving the remaining four views showing the
                // previous record.
                switch (failedInstallation.getOperationPlace()) {
                    case HOME:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_home);
                        operationPlaceLbl.setText("");
                        break;
                    case WORKSHOP:
                        operationPlaceIcon.setImageResource(R.drawable.ico_menu_test);
                        operationPlaceLbl.setText(CobraApplication.context().getString(R.string.workshop));
                        break;
                    default:
                        throw new IllegalArgumentException(failedInstallation.getOperationPlace() + " unknown");
                }
            } else {
                operationPlaceContainer.setVisibility(GONE);
            }

            if (failedInstallation.getInstallationSite() != null) {
                installationSite.setVisibility(VISIBLE);
                installationSite.setText(failedInstallation.getInstallationSite());
            } else {
                installationSite.setVisibility(GONE);
            }

            externalDossierId.setText(failedInstallation.getExternalDossierId() != null ? failedInstallation.getExternalDossierId() : "");
            factoryKitCode.setText(failedInstallation.getFactoryKitCode() != null ? failedInstallation.getFactoryKitCode() : "");
            // Serial number falls back to an empty string like the other identification fields.
            serialNumber.setText(failedInstallation.getserialNumber() != null ? failedInstallation.getserialNumber() : "");
        }
    }


}
