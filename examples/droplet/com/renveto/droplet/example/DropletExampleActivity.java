package com.renveto.droplet.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.renveto.droplet.app.DropletApp;
import com.renveto.droplet.formsmodel.FormDataCollection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A host for the droplet forms library: it loads its own form definitions and data and shows the
 * application they define as DropletApp's tabs. Edits are saved to a copy of the data.
 */
public class DropletExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
        super.onCreate(savedInstanceState);

        File dataFile = new File(getFilesDir(), "garden.xml");
        try {
            if (!dataFile.exists())
                Files.copy(new File("examples/droplet/data.xml").toPath(), dataFile.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FormDataCollection data = new FormDataCollection();
        data.loadFormDefinitions(Uri.fromFile(new File("examples/droplet/forms.xml")));
        data.appendFormData(Uri.fromFile(dataFile));
        data.setSaveUrl(dataFile.toURI());

        DropletApp app = data.getFormDetails().getApplication(0);
        setTitle(app.getAppName());
        setContentView(app.createAppLayout(data, this));
    }
}
