package br.usp.entreartes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import br.usp.entreartes.model.UserRecord;

import java.util.List;

/**
 * Grid adapter for prize records: the description is shown as the title, the points plus " pontos"
 * as the points, and the code selects the image.
 */
public class PremioAdapter extends ArrayAdapter<UserRecord> {


    private Context context;

    public PremioAdapter(Context context, List<UserRecord> listaPremios) {
        super(context, 0, listaPremios);
        this.context= context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflation context comes from the parent, while Glide is bound to the context given
        // at construction.
        Context context = parent.getContext();

        // Rows are inflated only when no recycled view is offered; recycled views are refilled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_premio_grid, null);
        }

        final UserRecord pre = getItem(position);

        TextView txtTitulo = ((TextView) convertView.findViewById(R.id.txtTitulo));
        txtTitulo.setText(pre.getDescription());

        TextView txtPonto = ((TextView) convertView.findViewById(R.id.txtPonto));
        txtPonto.setText(pre.getPoints()+" pontos");

        // The record's code is appended unencoded as the image query parameter.
        String bkImage = "https://services.example/apolo/eventoObterImagemPassaporte?codpmopsscul="+pre.getCode()+"&tipimg=P";

        ImageView imgPremio = (ImageView) convertView.findViewById(R.id.imgPremio);

        Glide.with(this.context)
                .load(bkImage)
                .into(imgPremio);

        return convertView;

    }


}
